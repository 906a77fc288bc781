/*
 * Binds station or device entries to list rows with a selectable choice marker and a busy marker.
 * Both markers register child clicks, so the adapter's item-child click listener gets taps on
 * them, and their selected state mirrors the item's isSelected and isBusy.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.DevicesListBean;

import java.util.List;

public class DevicesAdapter extends BaseQuickAdapter<DevicesListBean.DevicesBean, BaseViewHolder> {
    public DevicesAdapter(int layoutResId, @Nullable List<DevicesListBean.DevicesBean> data) {
        super(layoutResId, data);
    }
    private final int [] Icons ={R.mipmap.station_level1, R.mipmap.station_level2, R.mipmap.station_level3, R.mipmap.station_level4, R.mipmap.station_level5};
    @Override
    protected void convert(BaseViewHolder helper, DevicesListBean.DevicesBean item) {
        // The click is registered on every bind, so a reused row always reports taps on the choice
        // marker for its current position.
        helper.addOnClickListener(R.id.selector_choice);
        helper.getView(R.id.selector_choice).setSelected(item.isSelected);
        ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.default_station_icon);
        // The BaseViewHolder setGone call shows the choice marker when isGoneEdit is true and sets
        // it to GONE when it is false.
        helper.setText(R.id.tv_business_name, item.name)
                .setGone(R.id.selector_choice, item.isGoneEdit)
                .addOnClickListener(R.id.icon_is_busy);
        // Comparing with "1" on the literal's side gives false for a null isBusy, so any value
        // other than "1" shows the not-busy state.
        helper.getView(R.id.icon_is_busy).setSelected("1".equals(item.isBusy));

    }
}
