/*
 * Binds each device entry of a DetailBean into a BaseQuickAdapter row. Each row shows the device
 * image with a default fallback, the device name and a busy flag.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DetailBean;

import java.util.List;

public class UniDeviceAdapter extends BaseQuickAdapter<DetailBean.DeviceListBean, BaseViewHolder> {


    public UniDeviceAdapter(int layoutResId, @Nullable List<DetailBean.DeviceListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailBean.DeviceListBean item) {
        ImageLoad.imageDefaultLoad1(item.deviceUrl, (ImageView) helper.getView(R.id.device_icon_iv),
                R.mipmap.icon_default);
        helper.setText(R.id.device_name_tv, item.name);
        // The rent icon is selected only when isBusy is exactly "1". A null or any other value
        // clears the selection, which also resets a recycled row.
        helper.getView(R.id.icon_rent).setSelected("1".equals(item.isBusy));
    }
}
