/*
 * Shows the details of one order. The order number comes in as an intent extra, is sent to
 * NetWork.getOrderDetailData, and the reply fills the screen through setViewData. Rows whose field
 * is empty are hidden. The pay button appears only for an order whose status maps to the
 * to-be-paid string; tapping it turns the loaded order into a PayBean and opens the pay screen.
 * The loaded reply in mBean is shared by the network callback, setViewData, onClick and
 * getPayBean, so those three read it only after a successful request.
 */
package com.zenmeno.share.maintenance.activity.user.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.Tools;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last successful reply. It stays null until the request callback assigns it, and
     * its data part may be null.
     */
    private OrderItemBean mBean;
    /**
     * Read from the ORDER_NO extra in initData and sent as the key of the detail request. It stays
     * null if the activity was started without that extra.
     */
    private String mOrderNo;

    private ImageView mDevicePictureIv;//设备图片

    //支付状态
    private TextView mOrderStateTv;

    //设备名称
    private LinearLayout mDeviceNameLl;
    private TextView mDeviceNameTv;

    //设备编号
    private LinearLayout mDeviceNumLl;
    private TextView mDeviceNumTv;

    //订单号
    private LinearLayout mOrderNumLl;
    private TextView mOrderNumTv;

    //下单时间
    private LinearLayout mOrderTimeLl;
    private TextView mOrderTimeTv;

    //支付时间
    private LinearLayout mPayTimeLl;
    private TextView mPayTimeTv;

    //使用时间
    private LinearLayout mUseTimeLl;
    private TextView mUseTimeTv;

    //订单金额
    private LinearLayout mOrderPriceLl;
    private TextView mOrderPriceTv;

    //支付金额
    private LinearLayout mPayAmountll;
    private TextView mPayAmountTv;

    //购买时长/次数
    private LinearLayout mPurchaseLl;
    private TextView mPurchaseTv;

    //到期日期
    private LinearLayout mExpiryDateLl;
    private TextView mExpiryDateTv;

    //支付方式
    private LinearLayout mPayMethodLl;
    private TextView mPayMethodTv;

    //继续支付
    private Button mOrderPlayBtn;

    //显示设备设备图标
    private LinearLayout mDeviceIconLl;

    /**
     * This is the extra key that startOrderDetailsActivity writes and initData reads, so both
     * sides must use this constant.
     */
    public static final String ORDER_NO = "orderNo";

    /**
     * Entry point for other screens: pass the order number to show, and it is put under ORDER_NO
     * for initData to pick up.
     */
    public static void startOrderDetailsActivity(Context context, String orderNo) {
        Intent orderDetailsIntent = new Intent(context, OrderDetailsActivity.class);
        orderDetailsIntent.putExtra(ORDER_NO, orderNo);
        context.startActivity(orderDetailsIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity);
        setHeadTitle(this, R.string.order_detail);
        mOrderStateTv = findViewById(R.id.order_state_tv);
        mDevicePictureIv = findViewById(R.id.device_picture_iv);

        mDeviceNameTv = findViewById(R.id.device_name_tv);
        mDeviceNumTv = findViewById(R.id.device_num_tv);
        mOrderNumTv = findViewById(R.id.order_num_tv);

        mOrderTimeTv = findViewById(R.id.order_time_tv);
        mPayTimeTv = findViewById(R.id.pay_time_tv);
        mUseTimeTv = findViewById(R.id.use_time_tv);

        mOrderPriceTv = findViewById(R.id.order_price_tv);
        mPayAmountTv = findViewById(R.id.pay_amount_tv);
        mPurchaseTv = findViewById(R.id.purchase_tv);

        mExpiryDateTv = findViewById(R.id.expiry_date_tv);
        mPayMethodTv = findViewById(R.id.pay_method_tv);
        mOrderPlayBtn = findViewById(R.id.order_play_btn);
        mOrderPlayBtn.setOnClickListener(this);

        mPayTimeLl = findViewById(R.id.pay_time_ll);
        mPayAmountll = findViewById(R.id.pay_amount_ll);
        mPurchaseLl = findViewById(R.id.purchase_ll);
        mExpiryDateLl = findViewById(R.id.expiry_date_ll);
        mPayMethodLl = findViewById(R.id.pay_method_ll);
        mDeviceIconLl = findViewById(R.id.device_icon_ll);

        //根据字段是否显示 隐藏 整个布局
        mDeviceNameLl = findViewById(R.id.device_name_ll);
        mDeviceNumLl = findViewById(R.id.device_num_ll);
        mOrderNumLl = findViewById(R.id.order_num_ll);
        mOrderTimeLl = findViewById(R.id.order_time_ll);
        mUseTimeLl = findViewById(R.id.use_time_ll);
        mOrderPriceLl = findViewById(R.id.order_price_ll);
        // initData must run before getOrderDetailData, because the request reads mOrderNo.
        initData();
        getOrderDetailData();
    }

    private void initData() {
        if (getIntent() != null) {
            mOrderNo = getIntent().getStringExtra(ORDER_NO);
        }
    }

    /**
     * Each row is only hidden here and never made visible again, so a row keeps its layout
     * visibility unless its field is empty. The price row and the pay amount row share one value
     * and are hidden together.
     */
    private void setViewData() {
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl, mDevicePictureIv, R.mipmap.icon_default);
        //根据字段是否为空 显示或隐藏
        //设备名称
        if (TextUtils.isEmpty(mBean.data.deviceTypeName)) {
            mDeviceNameLl.setVisibility(View.GONE);
        } else {
            mDeviceNameTv.setText(mBean.data.deviceTypeName);
        }
        //设备编号
        if (TextUtils.isEmpty(mBean.data.tlKey)) {
            mDeviceNumLl.setVisibility(View.GONE);
        } else {
            mDeviceNumTv.setText(mBean.data.tlKey);
        }
        //订单号
        if (TextUtils.isEmpty(mBean.data.orderNo)) {
            mOrderNumLl.setVisibility(View.GONE);
        } else {
            mOrderNumTv.setText(mBean.data.orderNo);
        }
        //下单时间
        if (TextUtils.isEmpty(mBean.data.orderCreateTime)) {
            mOrderTimeLl.setVisibility(View.GONE);
        } else {
            mOrderTimeTv.setText(mBean.data.orderCreateTime);
        }
        //支付时间
        if (TextUtils.isEmpty(mBean.data.payTime)) {
            mPayTimeLl.setVisibility(View.GONE);
        } else {
            mPayTimeTv.setText(mBean.data.payTime);
        }
        //使用时间
        if (TextUtils.isEmpty(mBean.data.useTime)) {
            mUseTimeLl.setVisibility(View.GONE);
        } else {
            mUseTimeTv.setText(mBean.data.useTime);
        }
        //订单金额
        if (TextUtils.isEmpty(mBean.data.price)) {
            //隐藏订单金额那一栏
            //隐藏支付金额那一栏
            mOrderPriceLl.setVisibility(View.GONE);
            mPayAmountll.setVisibility(View.GONE);
        } else {
            // The price string is joined with the currency label from Tools; for example, price
            // "12.5" becomes "12.5" followed by that label. The same text goes into both the order
            // price and the pay amount.
            String orderPlayString = mBean.data.price + Tools.getCurrencyType(this, mBean.data.currencyType);
            mOrderPriceTv.setText(orderPlayString);
            mPayAmountTv.setText(orderPlayString);

        }
        //购买时长/次数
        if (mBean.data.payOrder == 0 || TextUtils.isEmpty(mBean.data.number)) {
            mPurchaseLl.setVisibility(View.GONE);
        } else {
            String purchaseString = mBean.data.number + Tools.getTimeUnit(this, mBean.data.timeType);
            mPurchaseTv.setText(purchaseString);
        }
        //到期日期
        if (mBean.data.payOrder == 0 || TextUtils.isEmpty(mBean.data.endTime)) {
            mExpiryDateLl.setVisibility(View.GONE);
        } else {
            mExpiryDateTv.setText(mBean.data.endTime);
        }
        //支付方式
        if (Tools.getOrderPayFrom(mBean.data.orderPayFrom) == 0) {
            mPayMethodLl.setVisibility(View.GONE);
        } else {
            mPayMethodTv.setText(Tools.getOrderPayFrom(mBean.data.orderPayFrom));
        }
        //支付状态
        int orderState = Tools.getPayStatus(mBean.data.payStatus);
        mOrderStateTv.setText(orderState);

        //支付状态 显示颜色布局
        if (orderState == R.string.payment_to_be_made) {
            mOrderPlayBtn.setVisibility(View.VISIBLE);
            mOrderStateTv.setBackgroundResource(R.color.color_feeadb);
            mOrderStateTv.setTextColor(getResources().getColor(R.color.color_fd5b4a));
        } else if (orderState == R.string.offline_payment) {
            mOrderPlayBtn.setVisibility(View.GONE);

            mOrderStateTv.setBackgroundResource(R.color.color_d9ebfa);
            mOrderStateTv.setTextColor(getResources().getColor(R.color.color_5091c8));

        } else {
            mOrderPlayBtn.setVisibility(View.GONE);
            mOrderStateTv.setBackgroundResource(R.color.color_d9fada);
            mOrderStateTv.setTextColor(getResources().getColor(R.color.color_37a43b));

        }
    }

    //获取订单详情信息
    private void getOrderDetailData() {
        // The callback fills the screen only when error is 0 and the reply has data. An empty
        // reply shows the server's busi_msg instead, and any other error shows the generic network
        // error.
        NetWork.getOrderDetailData(this, mOrderNo, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object httpBean, int error) {
                if (error == 0) {
                    mBean = (OrderItemBean) httpBean;
                    //请求成功 数据为空 显示busi_msg
                    if (mBean.data == null) {
                        showToast(mBean.busi_msg);
                        return;
                    }
                    setViewData();
                } else {
                    showToast(R.string.net_request_error);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_play_btn://继续支付
                // The data check keeps getPayBean from reading fields of a reply that had no data.
                if (mBean.data != null) {
                    PayAcivity.startPayAcivity(this,getPayBean());
                }
                break;
        }
    }

    /**
     * Copies the loaded order into a new PayBean for the pay screen. The device number comes from
     * tlKey, and payItem is always set to 3.
     */
    private PayBean getPayBean() {
        PayBean payBean = new PayBean();
        payBean.timeType = mBean.data.timeType;
        payBean.payOrder = mBean.data.payOrder;
        payBean.currencyType = mBean.data.currencyType;
        payBean.payFrom = mBean.data.payFrom;
        payBean.priceId = mBean.data.priceId;
        payBean.deviceNo = mBean.data.tlKey;
        // The price text is parsed into a double; for example, "12.5" becomes 12.5.
        payBean.price = Double.parseDouble(mBean.data.price);
        payBean.orderNo = mBean.data.orderNo;
        payBean.payItem = 3;
        return payBean;
    }
}
