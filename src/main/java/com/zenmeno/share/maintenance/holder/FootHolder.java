/*
 * Footer row of a pulled list: the constructor inflates the footer layout and finds its single
 * text view, and each bind writes the bound item's name into it.
 */
package com.zenmeno.share.maintenance.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.holder.BaseViewHolder;

/**
 * 底部布局holder
 */

public class FootHolder extends BaseViewHolder {

    private BaseData mData;
    private TextView mFootTv;

    public FootHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.foot_holder_layout);
        mFootTv = (TextView) itemView.findViewById(R.id.foot_tv);
    }

    @Override
    public void onBindViewHolder(IItem item,int position) {
        super.onBindViewHolder(item,position);
        // The cast assumes only BaseData items are bound here; any other IItem type throws
        // ClassCastException.
        mData = (BaseData)item;
        mFootTv.setText(mData.name);
    }
}
