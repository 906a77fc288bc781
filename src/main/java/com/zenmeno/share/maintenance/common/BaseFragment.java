/*
 * Base fragment whose three overrides only delegate to the support Fragment superclass, so
 * subclasses inherit the default view creation, hide/show and destroy behaviour unchanged.
 */
package com.zenmeno.share.maintenance.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses that override these methods should keep the super calls, since each override here
 * consists only of that call.
 */
public class BaseFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onDestroy() {
        super.onDestroy();

    }
}
