/*
 * Shows one order's details to a customer, fetched from the server by order number and user id.
 * The static starter puts both values into the intent, and onCreate binds every view, reads them
 * back in initData and then sends the request. The network callback stores the parsed
 * OrderItemBean in mBean and calls setViewData, which fills each row or hides it when its value is
 * missing. mBean is the only state shared between the callback, setViewData and getPayBean, so
 * both of those need a successful response first.
 */
package com.zenmeno.share.maintenance.ui.activity;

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
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.Tools;

public class OrderDetailsCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the order number. The user id travels under the literal key "USER_ID",
     * which initData reads back under the same literal.
     */
    public static final String ORDER_NO = "orderNo";

    private String mOrderNo;
    private String userId;
    private ImageView mDevicePictureIv;
    private TextView mDeviceNameTv;
    private TextView mDeviceNumTv;
    private TextView mOrderNumTv;
    private TextView mOrderTimeTv;
    private TextView mPayTimeTv;
    private TextView mUseTimeTv;
    private TextView mOrderPriceTv;
    private TextView mPayAmountTv;
    private TextView mPurchaseTv;
    private TextView mExpiryDateTv;
    private TextView mPayMethodTv;
    private Button mOrderPlayBtn;
    private LinearLayout mPayTimeLl;
    private LinearLayout mPayAmountll;
    private LinearLayout mPurchaseLl;
    private LinearLayout mExpiryDateLl;
    private LinearLayout mPayMethodLl;
    private LinearLayout mOrderNumLl;
    private LinearLayout mOrderTimeLl;
    private LinearLayout mUseTimeLl;
    private LinearLayout mOrderPriceLl;
    private OrderItemBean mBean;
    private TextView mOrderStateTv;
    private LinearLayout mDeviceIconLl;
    private LinearLayout mDeviceNameLl;
    private LinearLayout mDeviceNumLl;


    /**
     * Builds the intent to open this screen. Both values are read back in initData, so the keys
     * used here and there must stay the same.
     */
    public static void startOrderDetailsActivity(Context context, String orderNo,String mUserId) {
        Intent intent = new Intent(context, OrderDetailsCustomerActivity.class);
        intent.putExtra(ORDER_NO, orderNo);
        intent.putExtra("USER_ID",mUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_details_activity);
        setHeadTitle(this, R.string.order_detail);

        mOrderStateTv = (TextView) findViewById(R.id.order_state_tv);
        mDevicePictureIv = (ImageView) findViewById(R.id.device_picture_iv);
        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        mDeviceNumTv = (TextView) findViewById(R.id.device_num_tv);
        mOrderNumTv = (TextView) findViewById(R.id.order_num_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        mPayTimeTv = (TextView) findViewById(R.id.pay_time_tv);
        mUseTimeTv = (TextView) findViewById(R.id.use_time_tv);
        mOrderPriceTv = (TextView) findViewById(R.id.order_price_tv);
        mPayAmountTv = (TextView) findViewById(R.id.pay_amount_tv);
        mPurchaseTv = (TextView) findViewById(R.id.purchase_tv);
        mExpiryDateTv = (TextView) findViewById(R.id.expiry_date_tv);
        mPayMethodTv = (TextView) findViewById(R.id.pay_method_tv);
        mOrderPlayBtn = (Button) findViewById(R.id.order_play_btn);
        mOrderPlayBtn.setOnClickListener(this);
        //隐藏提示支付按钮
        mOrderPlayBtn.setVisibility(View.GONE);

        mPayTimeLl = (LinearLayout) findViewById(R.id.pay_time_ll);
        mPayAmountll = (LinearLayout) findViewById(R.id.pay_amount_ll);
        mPurchaseLl = (LinearLayout) findViewById(R.id.purchase_ll);
        mExpiryDateLl = (LinearLayout) findViewById(R.id.expiry_date_ll);
        mPayMethodLl = (LinearLayout) findViewById(R.id.pay_method_ll);

        mDeviceIconLl = (LinearLayout) findViewById(R.id.device_icon_ll);
        mDeviceNameLl = (LinearLayout) findViewById(R.id.device_name_ll);
        mDeviceNumLl = (LinearLayout) findViewById(R.id.device_num_ll);
        mOrderNumLl = (LinearLayout) findViewById(R.id.order_num_ll);
        mOrderTimeLl = (LinearLayout) findViewById(R.id.order_time_ll);
        mUseTimeLl = (LinearLayout) findViewById(R.id.use_time_ll);
        mOrderPriceLl = (LinearLayout) findViewById(R.id.order_price_ll);


        // initData has to run before the request, because getOrderDetailData sends mOrderNo and
        // userId. In the other order both would still be null when the request is built.
        initData();

        //请求数据
        getOrderDetailData();

    }

    /**
     * If there is no intent, both fields stay null and the request is still sent with null values.
     */
    private void initData() {
        if (getIntent() != null) {
            mOrderNo = getIntent().getStringExtra(ORDER_NO);
            userId = getIntent().getStringExtra("USER_ID");
        }
    }

    /**
     * Requires mBean and mBean.data to be non-null, which the callback checks before it calls this
     * method. For each row, a null or empty value hides that row's container; otherwise the value
     * is shown. Nothing here makes a row visible again, so a row stays hidden once hidden.
     */
    private void setViewData() {
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl, mDevicePictureIv, R.mipmap.icon_default);

        if (TextUtils.isEmpty(mBean.data.deviceTypeName)) {
            mDeviceNameLl.setVisibility(View.GONE);
        } else {
            mDeviceNameTv.setText(mBean.data.deviceTypeName);
        }

        if (TextUtils.isEmpty(mBean.data.tlKey)) {
            mDeviceNumLl.setVisibility(View.GONE);
        } else {
            mDeviceNumTv.setText(mBean.data.tlKey);
        }

        if (TextUtils.isEmpty(mBean.data.orderNo)) {
            mOrderNumLl.setVisibility(View.GONE);
        } else {
            mOrderNumTv.setText(mBean.data.orderNo);
        }

        if (TextUtils.isEmpty(mBean.data.orderCreateTime)) {
            mOrderTimeLl.setVisibility(View.GONE);
        } else {
            mOrderTimeTv.setText(mBean.data.orderCreateTime);
        }

        if (TextUtils.isEmpty(mBean.data.payTime)) {
            mPayTimeLl.setVisibility(View.GONE);
        } else {
            mPayTimeTv.setText(mBean.data.payTime);
        }

        if (TextUtils.isEmpty(mBean.data.useTime)) {
            mUseTimeLl.setVisibility(View.GONE);
        } else {
            mUseTimeTv.setText(mBean.data.useTime);
        }

        // A single price value fills both the order price row and the pay amount row, and both
        // rows are hidden together when it is empty. The shown text is the raw price string
        // followed by whatever Tools.getCurrencyType returns for currencyType.
        if (TextUtils.isEmpty(mBean.data.price)) {
            mOrderPriceLl.setVisibility(View.GONE);
            mPayAmountll.setVisibility(View.GONE);
        } else {
            String str = mBean.data.price + Tools.getCurrencyType(this, mBean.data.currencyType);

            mOrderPriceTv.setText(str);
            mPayAmountTv.setText(str);
        }

        // When payOrder is 0, the purchase row is hidden even if number has a value. The expiry
        // row below follows the same rule with endTime.
        if (mBean.data.payOrder == 0 || TextUtils.isEmpty(mBean.data.number)) {
            mPurchaseLl.setVisibility(View.GONE);
        } else {
            String str = mBean.data.number + Tools.getTimeUnit(this, mBean.data.timeType);
            mPurchaseTv.setText(str);
        }

        if (mBean.data.payOrder == 0 || TextUtils.isEmpty(mBean.data.endTime)) {
            mExpiryDateLl.setVisibility(View.GONE);
        } else {
            mExpiryDateTv.setText(mBean.data.endTime);
        }

        // Tools.getOrderPayFrom returns an int that is passed to setText(int), which treats it as
        // a string resource id. A result of 0 means no resource, so the pay method row is hidden
        // instead.
        if (Tools.getOrderPayFrom(mBean.data.orderPayFrom) == 0) {
            mPayMethodLl.setVisibility(View.GONE);
        } else {
            mPayMethodTv.setText(Tools.getOrderPayFrom(mBean.data.orderPayFrom));
        }

        // The pay status is likewise mapped to a string resource id and shown in the order state
        // view.
        int res = Tools.getPayStatus(mBean.data.payStatus);


        mOrderStateTv.setText(res);


    }

    /**
     * A state of 0 means the request succeeded and obj is an OrderItemBean. If its data is null,
     * the server's busi_msg is toasted and the views keep their layout defaults. Any other state
     * shows a generic network error toast.
     */
    private void getOrderDetailData() {
        NetWork.getOrderDetailForClient(this, mOrderNo,userId, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int state) {
                if (0 == state) {
                    mBean = ((OrderItemBean) obj);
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
    public void onClick(View v) {
    }


    /**
     * Copies the loaded order into a PayBean, so mBean must already hold data. payItem is always
     * set to 3. Double.parseDouble throws NumberFormatException for an empty or non-numeric price,
     * for example "" or "12,5".
     */
    private PayBean getPayBean() {
        PayBean payBean = new PayBean();
        payBean.timeType = mBean.data.timeType;
        payBean.payOrder = mBean.data.payOrder;
        payBean.currencyType = mBean.data.currencyType;
        payBean.payFrom = mBean.data.payFrom;
        payBean.priceId = mBean.data.priceId;
        payBean.deviceNo = mBean.data.tlKey;
        payBean.price = Double.parseDouble(mBean.data.price);
        payBean.orderNo = mBean.data.orderNo;
        payBean.payItem = 3;
        return payBean;
    }
}
