/*
 * Shows each service entry of a DetailBean in a list row by putting its deviceTypeName into the
 * name view. The row layout comes from the constructor, and nothing else from the item is shown.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DetailBean;

import java.util.List;

public class EquipmentServicesAdapter1 extends BaseQuickAdapter<DetailBean.ServiceListBean, BaseViewHolder> {
    public EquipmentServicesAdapter1(int layoutResId, @Nullable List<DetailBean.ServiceListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailBean.ServiceListBean item) {
        // The service entry is shown through its deviceTypeName field.
        helper.setText(R.id.name, item.deviceTypeName);
    }
}
