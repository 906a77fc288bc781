/*
 * Binds each customer appointment to a list row: the device image and user avatar, names, the date
 * and time range, the creation time and a status label worked out from a numeric status code.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.AppointListBean;

import java.util.List;

public class CustomerAppointmentAdapter extends BaseQuickAdapter<AppointListBean.ForBusinessBean, BaseViewHolder> {
    public CustomerAppointmentAdapter(int layoutResId, @Nullable List<AppointListBean.ForBusinessBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppointListBean.ForBusinessBean item) {
        // Both images fall back to icon_default while loading or when there is none to show.
        ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.icon_default);
        ImageLoad.imageDefaultLoad(item.userHead, (ImageView) helper.getView(R.id.userHead), R.mipmap.icon_default);
        // The name falls back to deviceTypeName only when deviceName is null. The time range is
        // built as startTime, a dash, then endTime. Status 0, 1 and 2 each get their own label,
        // and any other value, including negatives, gets the last label.
        helper.setText(R.id.tv_business_name, item.deviceName==null?item.deviceTypeName:item.deviceName)//
                .setText(R.id.appointDate, item.appointDate)//
                .setText(R.id.startTime,item.startTime+"-"+item.endTime)//
                .setText(R.id.nickName, item.nickName)//
                .setText(R.id.createTime, item.createTime)
                .setText(R.id.status, item.status==0? "已预约":item.status==1? "已完成": item.status==2?"已取消": "已过期");

    }
}
