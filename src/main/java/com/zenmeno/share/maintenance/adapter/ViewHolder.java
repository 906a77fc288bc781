/*
 * Caches inflated list rows and their child views so a BaseAdapter can reuse them. getViewHolder
 * returns the holder stored in a recycled row's tag or inflates a new row, and getView looks each
 * id up once and then serves it from the SparseArray.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    /**
     * 存储变量
     */
    private SparseArray<View> mViews;
    private View mConvertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {

        this.mViews = new SparseArray<>();

        // Inflated with a null root, so the parent argument is not used and the root's layout_
        // attributes are not applied.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        // The tag is what getViewHolder reads back when the row is recycled.
        mConvertView.setTag(this);
    }

    public static ViewHolder getViewHolder(Context context, View convertView,
            ViewGroup parent, int layoutId) {

        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }

        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // If findViewById returns null, null is stored; since get then returns null again, the
        // lookup repeats on every call for that id.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getMConvertView() {
        return mConvertView;
    }

}
