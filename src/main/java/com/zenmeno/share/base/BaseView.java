package com.zenmeno.share.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenmeno.share.maintenance.Interface.ViewOnClickListener;

/**
 * Row view of a list: subclasses add their content and show one record through setData.
 */
public abstract class BaseView extends FrameLayout {

    protected ViewOnClickListener mListner;

    public BaseView(Context context) {
        super(context);
    }

    public abstract <T> void setData(T t, String systemTime);

    public void setViewOnClickListener(ViewOnClickListener listener) {
        mListner = listener;
    }
}
