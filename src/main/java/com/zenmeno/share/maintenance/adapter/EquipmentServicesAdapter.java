/*
 * Shows each device type of a DetailBean in a list row by putting its deviceTypeName into the name
 * view. Nothing else from the item is bound, and rows use the layout passed to the constructor.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DetailBean;

import java.util.List;

public class EquipmentServicesAdapter extends BaseQuickAdapter<DetailBean.DeviceTypeListBean, BaseViewHolder> {
    public EquipmentServicesAdapter(int layoutResId, @Nullable List<DetailBean.DeviceTypeListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailBean.DeviceTypeListBean item) {
        // Only the type name is bound.
        helper.setText(R.id.name, item.deviceTypeName);
    }
}
