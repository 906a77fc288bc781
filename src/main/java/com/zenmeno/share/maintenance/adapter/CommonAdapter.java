/*
 * Feeds a list view from a list of items of type T using one row layout. getCount and getItem read
 * listDatas. getView gets a ViewHolder for the row, has the subclass fill it through fillData, and
 * returns the holder's view.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over one row layout: rows reuse their ViewHolder, and subclasses fill each row
 * from listDatas in fillData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The list is stored, not copied, so changes made to it by the caller show up on the next
     * redraw.
     */
    protected List<T> listDatas;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> listDatas, int layoutId) {
        this.context = context;
        this.listDatas = listDatas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives no rows, but getItem still indexes the list
        // directly.
        return listDatas == null ? 0 : listDatas.size();
    }

    @Override
    public T getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed along so a recycled row can be reused, and layoutId names the row
        // layout.
        ViewHolder holder = ViewHolder.getViewHolder(context, convertView, parent, layoutId);
        fillData(holder, position);
        return holder.getMConvertView();
    }

    /**
     * Runs on every getView call, so it must set every view it touches for each position, not only
     * for the first item.
     */
    protected abstract void fillData(ViewHolder holder, int position);
}
