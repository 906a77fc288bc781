/*
 * Binds service order rows for a BaseQuickAdapter list: each convert call fills one recycled row
 * from an OrderBusinessBean, loading the device and user images and writing the name, price, times
 * and a status label derived from payStatus.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.ServiceOrderBusinessBean;

import java.util.List;

public class ServiceOrderAdapter extends BaseQuickAdapter<ServiceOrderBusinessBean.OrderBusinessBean, BaseViewHolder> {
    public ServiceOrderAdapter(int layoutResId, @Nullable List<ServiceOrderBusinessBean.OrderBusinessBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ServiceOrderBusinessBean.OrderBusinessBean helper) {
        ImageLoad.imageDefaultLoad(helper.deviceUrl, (ImageView) holder.getView(R.id.icon_head), R.mipmap.icon_default);
        ImageLoad.imageDefaultLoad(helper.userHead, (ImageView) holder.getView(R.id.userHead), R.mipmap.icon_default);
        // A null deviceName falls back to deviceTypeName; an empty but non-null name is shown as
        // is.
        holder.setText(R.id.tv_business_name, helper.deviceName == null ? helper.deviceTypeName : helper.deviceName);
        holder.setText(R.id.appointDate, helper.price);

        // The time slot and its label are reset to the creation time and the order-time label on
        // every bind, so a recycled row that last showed a paid order does not keep the payment
        // time.
        holder.setText(R.id.startTime, helper.createTime);
        holder.setText(R.id.nickName, helper.nickName);
        holder.setText(R.id.createTime, helper.createTime);
        holder.setText(R.id.tv_pay_time, "下单时间");
        String status = null;
        // payStatus -1 reads cancelled, 0 awaiting payment, 1 paid (and swaps in payTime with the
        // payment-time label), 2 on account, 3 refund requested; any other value, such as 4 or 9,
        // reads refund succeeded.
        if (helper.payStatus == -1)
            status = "已取消";
        else if (helper.payStatus == 0)
            status = "待支付";
        else if (helper.payStatus == 1) {
            holder.setText(R.id.startTime, helper.payTime);
            holder.setText(R.id.tv_pay_time, "付款时间");
            status = "已付款";

        } else if (helper.payStatus == 2)
            status = "挂账中";
        else if (helper.payStatus == 3)
            status = "申请退款";
        else
            status = "退费已经成功";

        holder.setText(R.id.status, status);

    }
}
