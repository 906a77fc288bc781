/*
 * Binds Baidu map PoiInfo results into rows of the given layout, writing each point's address into
 * the address TextView, which the layout must contain.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;

import java.util.List;

public class MapAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    public MapAdapter(@LayoutRes int layoutResId, @Nullable List<PoiInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        helper.setText(R.id.address, item.address);
    }
}
