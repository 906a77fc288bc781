/*
 * Base holder that inflates the given layout with the parent but without attaching it, leaving
 * attachment to RecyclerView. onBindViewHolder does nothing here, and subclasses override it.
 */
package com.zenmeno.share.pull.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenmeno.share.pull.bean.IItem;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(Context context, ViewGroup group, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, group, false));
    }

    public void onBindViewHolder(IItem item, int postion) {
    }
}
