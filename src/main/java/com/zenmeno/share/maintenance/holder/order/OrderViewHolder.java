/*
 * Binds one order row from an OrderListBean.UserOrderBean and offers two actions. A tap on the row
 * opens the order details screen by order number. The payment button appears only for payStatus 0;
 * it fetches the order's details and opens the payment screen with a PayBean built from the
 * response. Every bind casts the item, looks up the views, registers this holder on the button and
 * the root, and calls setViewDate, which also toggles the payment controls.
 */
package com.zenmeno.share.maintenance.holder.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.activity.user.order.OrderDetailsActivity;
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.order.OrderListBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.holder.BaseViewHolder;

/**
 * 订单信息item
 */

public class OrderViewHolder extends BaseViewHolder implements View.OnClickListener {

    private OrderListBean.UserOrderBean mDate;
    private Context mContext;

    private TextView mOrderNum;
    private TextView mOrderStateTv;
    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv;
    private TextView mOrderPriceTv;
    private TextView mOrderTimeTv;

    private TextView mPaymentBtn;

    private View mBottomLineView;

    public OrderViewHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.order_holder_layout);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(IItem item,int position) {
        super.onBindViewHolder(item,position);

        mDate = (OrderListBean.UserOrderBean)item;
        mOrderNum = (TextView) itemView.findViewById(R.id.order_num);
        mOrderStateTv = (TextView) itemView.findViewById(R.id.order_state_tv);
        mDeviceIconIv = (ImageView) itemView.findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) itemView.findViewById(R.id.device_name_tv);
        mOrderPriceTv = (TextView) itemView.findViewById(R.id.order_price_tv);
        mOrderTimeTv = (TextView) itemView.findViewById(R.id.order_time_tv);

        mBottomLineView = itemView.findViewById(R.id.bottom_line_view);

        mPaymentBtn = (TextView) itemView.findViewById(R.id.payment_btn);
        mPaymentBtn.setOnClickListener(this);

        itemView.findViewById(R.id.root_view).setOnClickListener(this);
        setViewDate();
    }

    /**
     * 设置所有数据
     */
    private void setViewDate(){
        mOrderNum.setText(mDate.orderNo);

        mDeviceNameTv.setText(mDate.deviceName);
        mOrderTimeTv.setText(mDate.createTime);
        // The currency text from Tools.getCurrencyType is appended to the raw price, e.g. 12.5
        // followed by that text; no number formatting is applied here.
        String price = mDate.price + Tools.getCurrencyType(mContext,mDate.currencyType);
        mOrderPriceTv.setText(price);

        // getPayStatus returns a string resource id. The id is both shown and compared against
        // payment_to_be_made to pick the text color, and both branches set a color, so a recycled
        // row never keeps the previous item's color.
        int state = Tools.getPayStatus(mDate.payStatus);
        mOrderStateTv.setText(state);
        if (state == R.string.payment_to_be_made){
            mOrderStateTv.setTextColor(mContext.getResources().getColor(R.color.color_fd5b4a));
        }else {
            mOrderStateTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        ImageLoad.imageDefaultLoad(mDate.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);
        isHidePayBtn();
    }


    /**
     * 是否隐藏支付按钮
     */
    private void isHidePayBtn() {
        // The divider and the payment button are toggled together: shown only for payStatus 0,
        // hidden with GONE for any other value.
        if (mDate.payStatus == 0){
            mBottomLineView.setVisibility(View.VISIBLE);
            mPaymentBtn.setVisibility(View.VISIBLE);
        }else {
            mBottomLineView.setVisibility(View.GONE);
            mPaymentBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A row tap passes only the order number, while the payment button first fetches the
        // order's details over the network.
        if (v.getId() == R.id.root_view) {
            OrderDetailsActivity.startOrderDetailsActivity(mContext, mDate.orderNo);
        } else if (v.getId() == R.id.payment_btn) {
            getOrderDetailData();
        }
    }

    private void getOrderDetailData() {
        // The callback never reads mDate, so a rebind before the response arrives cannot change
        // which order is paid. The PayBean is built entirely from the response.
        NetWork.getOrderDetailData(mContext, mDate.orderNo, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object data, int status) {
                // Status 0 with a null data payload shows busi_msg, using the generic network
                // error text when that message is empty or null. A non-zero status shows the
                // generic text directly.
                if (status == 0) {
                    OrderItemBean bean = (OrderItemBean) data;
                    if (bean.data == null) {
                        if (TextUtils.isEmpty(bean.busi_msg)){
                            bean.busi_msg = mContext.getResources().getString(R.string.net_request_error);
                        }
                        Toast.makeText(mContext, bean.busi_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PayAcivity.startPayAcivity(mContext, getPayBean(bean));//支付
                }else {
                    Toast.makeText(mContext,R.string.net_request_error,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requires bean.data to be non-null, which the caller checks. tlKey becomes deviceNo, the
     * price string is parsed with Double.parseDouble (non-numeric text throws
     * NumberFormatException), and payItem is set to 3.
     */
    private PayBean getPayBean(OrderItemBean bean) {
        PayBean mPayBean = new PayBean();
        mPayBean.timeType = bean.data.timeType; //计时类型
        mPayBean.payOrder = bean.data.payOrder; //支付方
        mPayBean.currencyType = bean.data.currencyType; //货币类型
        mPayBean.payFrom = bean.data.payFrom;
        mPayBean.priceId = bean.data.priceId; //价格表id
        mPayBean.deviceNo = bean.data.tlKey; //设备号
        mPayBean.price = Double.parseDouble(bean.data.price); //价格
        mPayBean.orderNo = bean.data.orderNo;
        mPayBean.payItem = 3;
        return mPayBean;
    }
}
