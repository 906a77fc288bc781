/*
 * Binds station order rows: payment status, work name, amount, order number, creation time, date
 * range, a grade badge chosen from payGrade, the image and a coupon code, and registers a child
 * click on the discount area.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.StationOrderListBean;

import java.util.List;

public class StationOrderAdapter extends BaseQuickAdapter<StationOrderListBean.OrderStationListBean, BaseViewHolder> {
    public StationOrderAdapter(int layoutResId, @Nullable List<StationOrderListBean.OrderStationListBean> data) {
        super(layoutResId, data);
    }

    /**
     * Starts at level two: payGrade 1 to 3 map to index payGrade - 1, and any other payGrade uses
     * the last entry.
     */
    private final int[] Icons = new int[]{
            R.mipmap.station_level2,
            R.mipmap.station_level3,
            R.mipmap.station_level4,
            R.mipmap.station_level5,

    };

    @Override
    protected void convert(BaseViewHolder holder, StationOrderListBean.OrderStationListBean helper) {
        // Only payStatus 1 reads as paid; every other value shows unpaid.
        holder.setText(R.id.status, helper.payStatus == 1 ? "已支付" : "未支付");
        holder.setText(R.id.tv_business_name, helper.workName);
        holder.setText(R.id.appointDate, helper.amount);
        holder.setText(R.id.orderNo, helper.orderNo);
        holder.setText(R.id.startTime, helper.createTime);
        // String concatenation prints a null start or end date as "null".
        holder.setText(R.id.strStartDate, helper.strStartDate + "至" + helper.strEndDate);
        // Hidden on every bind and shown again only in the fallback branch below, so recycled rows
        // do not keep it.
        holder.setGone(R.id.ll_discount, false);
        int iconRes = 0;

        if (helper.payGrade == 1) {
            iconRes = Icons[0];
        } else if (helper.payGrade == 2) {
            iconRes = Icons[1];
        } else if (helper.payGrade == 3) {
            iconRes = Icons[2];
        } else {
            // Example: payGrade 0 and payGrade 4 both end here, showing station_level5 and the
            // discount area.
            iconRes = Icons[3];
            holder.setGone(R.id.ll_discount, true);
        }

        holder.setImageResource(R.id.icon_member, iconRes);
        ImageLoad.imageDefaultLoad(helper.workImage, (ImageView) holder.getView(R.id.icon_head), R.mipmap.icon_door_head);
        holder.addOnClickListener(R.id.ll_discount);
        holder.setText(R.id.yzcCouponCode,helper.yzcCouponCode);
    }
}
