/*
 * Base for the app's fragments: onCreateView inflates the subclass layout and runs the setup
 * hooks, and the toast and start-activity helpers guard against a detached fragment.
 */
package com.zenmeno.share.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmeno.share.maintenance.R;

/**
 * Fragment that inflates getLayout(), then runs initView, init, initData and initListener in that
 * order.
 */
public abstract class BaseFragment extends com.zenmeno.share.maintenance.common.BaseFragment {

    protected abstract int getLayout();

    protected abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayout(), container, false);
        // initView runs first so the later hooks can use the views it found.
        initView(view);
        init();
        initData();
        initListener();
        return view;
    }

    protected void init() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * A null or empty message falls back to net_request_error, as in BaseActivity.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            showToast(R.string.net_request_error);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        // getActivity() is null while the fragment is detached, and the toast is then dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts cls from the given activity, not from this fragment.
     */
    public void showActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }
}
