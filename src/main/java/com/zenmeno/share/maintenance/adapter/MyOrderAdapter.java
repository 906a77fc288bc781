/*
 * Binds three kinds of order rows, chosen by each item's view type: 0 for an order in service, 1
 * for an order record, and 2 for an appointment. In-service rows compute elapsed time from a clock
 * corrected by the server's currTime, and for pay-after-use orders they also compute an estimated
 * cost. Order rows turn payStatus into a label and toggle the payment button. Appointment rows
 * show the date, the start-end range and a status in which only 0 differs from completed.
 */
package com.zenmeno.share.maintenance.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.MyOrderAllBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.List;

public class MyOrderAdapter extends BaseMultiItemQuickAdapter<MyOrderAllBean.OrderAllBean, BaseViewHolder> {
    /**
     * Each type number maps to its layout, and only these three types have one registered.
     */
    public MyOrderAdapter(List<MyOrderAllBean.OrderAllBean> data) {
        super(data);
        addItemType(0, R.layout.item_using_order);
        addItemType(1, R.layout.item_order_order);
        addItemType(2, R.layout.item_appoint_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderAllBean.OrderAllBean item) {
        int itemViewType = helper.getItemViewType();
        if (itemViewType == 0) {
            //两个时间差
            long timeDifference = 0;
            //当前时间
            long currTime = 0;
            if (!TextUtils.isEmpty(item.currTime)) {
                // Measures the gap between the server-supplied currTime and the device clock; with
                // no currTime the gap stays 0 and the device clock is used as is.
                timeDifference = DateUtil.getOffset(item.currTime, DateUtil.getNowDate(DateUtil.DEFAULT_FORMAT));
            }
            // The device's current time, shifted by the gap, is the reference for both elapsed
            // time and cost; elapsed time is currTime - startTime, shown as HH:mm:ss in
            // appointDate.
            currTime = Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss")) - timeDifference;
            long startTime = Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", item.startTime);
            //设备头像
            ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.icon_default);
            //驿站头像
            ImageLoad.imageDefaultLoad(item.unitUrl, (ImageView) helper.getView(R.id.unitUrl), R.mipmap.icon_default);
            //设备类型名称
            helper.setText(R.id.tv_business_name, item.deviceTypeName);
            //状态
            helper.setText(R.id.status, "正在服务中");
            //时长
            helper.setText(R.id.appointDate, Tools.MillisecondsToTime("HH:mm:ss", currTime - startTime));
            //创建时间
            helper.setText(R.id.createTime, item.createTime);
            //合作商名称
            helper.setText(R.id.unitName, item.unitName);
            //预计费用
            if (item.payOrder == -1) {
                // payOrder -1 shows free, 0 shows an estimated cost, and 1 (paid before use) hides
                // payTime. Any other value leaves payTime as it was.
                helper.setText(R.id.payTime, "免费");
                // Passing true to setGone keeps the view visible, which undoes a hide left by a
                // prepaid order on a recycled row.
                helper.setGone(R.id.payTime, true);
            } else if (item.payOrder == 0) {
                // The bean's currencyType picks the currency label appended to the cost estimate.
                PayBean payBean = new PayBean();
                payBean.timeType = item.timeType; //收费类型
                payBean.payOrder = item.payOrder; //支付订单类型
                payBean.currencyType = item.currencyType;//总货币类型
                payBean.payFrom = item.payFrom; //订单来源
                payBean.priceId = item.priceId; //售价ID
                payBean.deviceNo = item.tlKey; //设备TL号
                payBean.price = item.price; //价格
                payBean.orderNo = "";
                payBean.payItem = 3;//服务中
                // The estimate is worked out from the unit price and timeType, the included
                // duration longTime, the corrected window from startTime to currTime, and the
                // exceedMinute and exceedMinutePrice overtime settings.
                helper.setText(R.id.payTime, Tools.getEstimatedCost(item.price, item.timeType, item.longTime, currTime, startTime, item.exceedMinute, item.exceedMinutePrice) + Tools.getCurrencyType(mContext, payBean.currencyType));
                helper.setGone(R.id.payTime, true);
            } else if (item.payOrder == 1) {
                helper.setGone(R.id.payTime, false);
            }


        } else if (itemViewType == 1) {
            //设备头像
            ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.icon_default);
            //驿站头像
            ImageLoad.imageDefaultLoad(item.unitUrl, (ImageView) helper.getView(R.id.unitUrl), R.mipmap.icon_default);
            //设备名称
            helper.setText(R.id.tv_business_name, item.deviceName);
            //隐藏支付按钮
            helper.setGone(R.id.payment, false);
            //下单时间
            helper.setText(R.id.payTime, item.createTime);
            //创建时间
            helper.setText(R.id.createTime, item.createTime);
            //合作商名称
            helper.setText(R.id.unitName, item.unitName);
            String status = "";
            //支付状态   -1 取消支付   0 未支付  1 支付成功 2 挂账中 3 申请退款 其他 退款成功
            helper.setText(R.id.tv_payTime, "下单时间");
            // The tv_payTime label was reset to the order time just above and payTime holds
            // createTime, so only the paid branch needs to swap both. The reset matters because
            // rows are recycled.
            if (item.payStatus == -1) {
                status = "已取消";
            } else if (item.payStatus == 0) {
                status = "待支付";
                // The payment button was hidden for every row before this chain, so it reappears
                // only for unpaid orders.
                helper.setGone(R.id.payment, true);
            } else if (item.payStatus == 1) {
                status = "已支付";
                helper.setText(R.id.tv_payTime, "付款时间");
                //付款时间
                helper.setText(R.id.payTime, item.payTime);
            } else if (item.payStatus == 2) {
                status = "挂账中";
            } else if (item.payStatus == 3) {
                status = "申请退款";
            } else {
                // Any payStatus outside -1 to 3, such as 4, is shown as refunded.
                status = "退费已经成功";
            }
            helper.setText(R.id.status, status);
            //支付金额
            helper.setText(R.id.appointDate, item.price + "");
        } else if (itemViewType == 2) {
            //设备头像
            ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.icon_default);
            //驿站头像
            ImageLoad.imageDefaultLoad(item.unitUrl, (ImageView) helper.getView(R.id.unitUrl), R.mipmap.icon_default);
            //设备类型名称
            helper.setText(R.id.tv_business_name, item.deviceTypeName);
            //合作商名称
            helper.setText(R.id.unitName, item.unitName);
            //状态
            helper.setText(R.id.status, item.status == 0 ? "已预约" : item.status == 1 ? "已完成" : item.status == 2 ? "已完成" : "已完成");
            //日期
            helper.setText(R.id.appointDate, item.appointDate);
            //预约时间
            helper.setText(R.id.payTime, item.startTime + "-" + item.endTime);
            //创建时间
            helper.setText(R.id.createTime, item.createTime);
        }


    }
}
