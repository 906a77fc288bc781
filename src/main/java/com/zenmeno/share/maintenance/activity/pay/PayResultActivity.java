/*
 * Shows the outcome of a payment from a PayResultBean passed in the launching Intent, and lets the
 * user pay again through Alipay after a failure. onCreate binds the views, reads the extras and
 * calls setViewData, which picks a failure layout (order block hidden) or a success layout where
 * each order row is hidden when its field is empty. On a retry, getUnpayAlipay fetches Alipay
 * order info for the same order number and runs the Alipay SDK. Its callback calls getOrder, which
 * reloads the order details, copies them into the shared mPayResultBean with the new pay state and
 * calls setViewData again to redraw.
 */
package com.zenmeno.share.maintenance.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.pay.AlipayBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.bean.pay.PayResultBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.maintenance.utils.aliPay.AliPayTools;

/**
 * 描述：支付结果界面
 */

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    //　支付结果 key
    private static final String USE_DEVICE_BEAN = "UseDeviceBean";
    //　从哪里跳转过来进行支付
    private static final String FROM_PAY = "fromPay";

    /**
     * Separator hidden and shown together with the order info block.
     */
    private View mLineOneView;
    //    头
    private ImageView mPayStateIv;
    private TextView mPayStateTv;

    //    身
    private LinearLayout mOrderInfoLl;
    //    订单编号
    private RelativeLayout mOrderNumRl;
    private TextView mOrderNumTv;
    //    检测设备名称
    private RelativeLayout mDeviceNameRl;
    private TextView mDeviceNameTv;
    //    购买时长
    private RelativeLayout mPurchaseRl;
    private TextView mPurchaseTv;
    //    有效日期
    private RelativeLayout mExpiryDateRl;
    private TextView mExpiryDateTv;
    //    订单价格
    private RelativeLayout mOrderPriceRl;
    private TextView mOrderPriceTv;
    //    支付金额
    private RelativeLayout mPayAmountRl;
    private TextView mPayAmountTv;
    //    下单时间
    private RelativeLayout mOrderTimeRl;
    private TextView mOrderTimeTv;
    //    支付时间
    private RelativeLayout mPayTimeRl;
    private TextView mPayTimeTv;

//    完成
    private Button mCompleteBtn;

    /**
     * Shared state: read from the Intent, rendered by setViewData, and overwritten in place by
     * getOrder after a retry; payState 1 means failure, any other value success.
     */
    private PayResultBean mPayResultBean;
    private PayBean mPayBean;
    /**
     * Only the value 1 enables the Alipay retry from the complete button; it is 0 when the extra
     * is absent.
     */
    private int mFromPay;

    /**
     * Keys must match those read in initData; payBean uses a literal key rather than a constant.
     * Both beans are read back with getSerializableExtra and cast.
     */
    public static void startPayResultActivity (Context context, PayBean payBean ,PayResultBean mPayResultBean,int fromPay) {
        Intent intent = new Intent(context,PayResultActivity.class);
        intent.putExtra("payBean",payBean);
        intent.putExtra(USE_DEVICE_BEAN,mPayResultBean);
        intent.putExtra(FROM_PAY,fromPay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_activity);
        setHeadTitle(this,R.string.pay_result,this);
        // Order matters: views must be bound and the beans read before setViewData dereferences
        // them.
        initView();
        initData();
        setViewData();
    }

    private void initView () {
        mPayStateIv = (ImageView) findViewById(R.id.pay_state_iv);
        mPayStateTv = (TextView) findViewById(R.id.pay_state_tv);

        mCompleteBtn = (Button) findViewById(R.id.complete_btn);
        mCompleteBtn.setOnClickListener(this);


        //    订单编号
        mOrderNumTv = (TextView) findViewById(R.id.order_num_tv);
        //    检测设备名称
        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        //    购买时长
        mPurchaseTv = (TextView) findViewById(R.id.purchase_tv);
        //    有效日期
        mExpiryDateTv = (TextView) findViewById(R.id.expiry_date_tv);
        //    订单价格
        mOrderPriceTv = (TextView) findViewById(R.id.order_price_tv);
        //    支付金额
        mPayAmountTv = (TextView) findViewById(R.id.pay_amount_tv);
        //    下单时间
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        //    支付时间
        mPayTimeTv = (TextView) findViewById(R.id.pay_time_tv);
        //    支付时间
        mPayTimeRl = (RelativeLayout) findViewById(R.id.pay_time_rl);
        //    下单时间
        mOrderTimeRl = (RelativeLayout) findViewById(R.id.order_time_rl);
        //    支付金额
        mPayAmountRl = (RelativeLayout) findViewById(R.id.pay_amount_rl);
        //    订单价格
        mOrderPriceRl = (RelativeLayout) findViewById(R.id.order_price_rl);
        //    有效日期
        mExpiryDateRl = (RelativeLayout) findViewById(R.id.expiry_date_rl);
        //    购买时长
        mPurchaseRl = (RelativeLayout) findViewById(R.id.purchase_rl);
        //    检测设备名称
        mDeviceNameRl = (RelativeLayout) findViewById(R.id.device_name_rl);
        //    订单编号
        mOrderNumRl = (RelativeLayout) findViewById(R.id.order_num_rl);
        //    放订单信息线性
        mOrderInfoLl  = (LinearLayout) findViewById(R.id.order_info_ll);
        //    放订单信息线性第一个view
        mLineOneView = findViewById(R.id.line_one_view);

    }

    /**
     * A missing extra leaves the bean fields null and mFromPay 0; setViewData reads mPayResultBean
     * directly, so callers must supply it.
     */
    private void initData () {
        if (getIntent() != null) {
            mPayBean = (PayBean) getIntent().getSerializableExtra("payBean");
            mPayResultBean = (PayResultBean) getIntent().getSerializableExtra(USE_DEVICE_BEAN);
            mFromPay = getIntent().getIntExtra(FROM_PAY,0);
        }
    }

    private void setViewData () {
        // In the failure case the button text becomes the repay action and all order details are
        // hidden.
        if (mPayResultBean.payState == 1) {
            mPayStateIv.setImageResource(R.mipmap.icon_appoint_camcel);
            mPayStateTv.setText(R.string.pay_fail);
            mCompleteBtn.setText(R.string.pay_unpay);
            mOrderInfoLl.setVisibility(View.GONE);
            mLineOneView.setVisibility(View.GONE);
        } else {
            mPayStateIv.setImageResource(R.mipmap.icon_appoint_success);
            mPayStateTv.setText(R.string.pay_success);
            mCompleteBtn.setText(R.string.order_complete);
            // 重新支付成功后恢复订单信息显示
            mOrderInfoLl.setVisibility(View.VISIBLE);
            mLineOneView.setVisibility(View.VISIBLE);

            // Each row below follows the same rule: GONE when its field is empty, otherwise filled
            // in.
            if (TextUtils.isEmpty(mPayResultBean.orderNo)){
                mOrderNumRl.setVisibility(View.GONE);}else {
                mOrderNumTv.setText(mPayResultBean.orderNo);
            }
            if (TextUtils.isEmpty(mPayResultBean.deviceTypeName)){
                mDeviceNameRl.setVisibility(View.GONE);}else {
                mDeviceNameTv.setText(mPayResultBean.deviceTypeName);
            }

            // Purchase length and expiry only show when payOrder is nonzero; e.g. number "3" with
            // the unit string Tools.getTimeUnit returns for timeType renders as "3" followed by
            // that unit.
            if (TextUtils.isEmpty(mPayResultBean.number) || mPayResultBean.payOrder == 0){
                mPurchaseRl.setVisibility(View.GONE);
            }else {
                String unit = Tools.getTimeUnit(this,mPayResultBean.timeType);
                String purchase = mPayResultBean.number + unit;
                mPurchaseTv.setText(purchase);
            }
            if (TextUtils.isEmpty(mPayResultBean.endTime) || mPayResultBean.payOrder == 0){
                mExpiryDateRl.setVisibility(View.GONE);
            }else {
                mExpiryDateTv.setText(mPayResultBean.endTime);
            }
            // Price feeds two rows: order price whenever price is set, and pay amount only when
            // payType is 0. An empty price hides both, and a nonzero payType hides only the
            // amount.
            if (TextUtils.isEmpty(mPayResultBean.price)){
                mOrderPriceRl.setVisibility(View.GONE);
                mPayAmountRl.setVisibility(View.GONE);
            }else {
                String unit = Tools.getCurrencyType(this,mPayResultBean.currencyType);
                String price = mPayResultBean.price  + unit;
                mOrderPriceTv.setText(price);
                if (mPayResultBean.payType == 0){
                    mPayAmountTv.setText(price);
                }else {
                    mPayAmountRl.setVisibility(View.GONE);
                }
            }
            if (TextUtils.isEmpty(mPayResultBean.orderCreateTime)){
                mOrderTimeRl.setVisibility(View.GONE);
            }else {
                mOrderTimeTv.setText(mPayResultBean.orderCreateTime);
            }
            if (TextUtils.isEmpty(mPayResultBean.payTime)){
                mPayTimeRl.setVisibility(View.GONE);
            }else {
                mPayTimeTv.setText(mPayResultBean.payTime);
            }
        }
    }

    @Override
    public void onClick (View v) {
        // On failure the complete button retries payment only when mFromPay is 1 and otherwise
        // does nothing; on success it opens the map screen. Clicks on left_back_iv also open the
        // map screen.
        if (v.getId() == R.id.complete_btn) {

            if (mPayResultBean.payState == 1){
              //  支付失败
                if (mFromPay == 1 ){
                    getUnpayAlipay();
                }
            }else {
                MainMapActivity.startActivity(this);
            }

        } else if (v.getId() == R.id.left_back_iv) {
            MainMapActivity.startActivity(this);
        }
    }

    /**
     * 调用支付宝支付
     */
    private void getUnpayAlipay () {
        // Requests Alipay payment data for the current order number; a response without data shows
        // the server's busi_msg and stops.
        NetWork.getUnpayAlipay(this, mPayResultBean.orderNo, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack (Object object, int flag) {

                AlipayBean alipayBean = (AlipayBean) object;
                if (alipayBean.data == null ) {
                    showToast(alipayBean.busi_msg);
                    return;
                }

//                调用支付宝支付
                AliPayTools.getInstance().pay(PayResultActivity.this, alipayBean.data.payInfo.alipayAPPStr, true, new AliPayTools.AlipayCallBack() {
                    @Override
                    public void callBack (PayResult payResult) {
                        // 支付宝支付成功返回9000
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")){
//                            支付成功返回0
                            getOrder(0);
                        }else {
                            // Any other result status still reloads the order but passes payState
                            // 1, so the failure layout is drawn again.
                            getOrder(1);
                        }
                    }
                });
            }
        });
    }

//    查询订单详情
    private void getOrder(final int payState){
        // Fetches order details after the Alipay attempt; payState is the outcome decided by the
        // Alipay callback, not by this response.
        NetWork.getOrderDetailData(this, mPayResultBean.orderNo, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack (Object obj,int flag) {

                OrderItemBean orderItemBean = (OrderItemBean) obj;
                if (orderItemBean.data == null ) {
                    showToast(orderItemBean.busi_msg);
                    return;
                }
                // payType is forced to 0 so setViewData shows the pay amount row. payOrder and
                // currencyType are not copied, so purchase, expiry and currency keep using the
                // values from the Intent.
                mPayResultBean.payType = 0;
                mPayResultBean.payState = payState;
                mPayResultBean.orderNo = orderItemBean.data.orderNo;
                mPayResultBean.orderCreateTime = orderItemBean.data.orderCreateTime;
                mPayResultBean.deviceTypeName = orderItemBean.data.deviceTypeName;
                mPayResultBean.payTime = orderItemBean.data.payTime;
                mPayResultBean.endTime = orderItemBean.data.endTime;
                mPayResultBean.price = orderItemBean.data.price;
                mPayResultBean.number = orderItemBean.data.number;
                mPayResultBean.timeType = orderItemBean.data.timeType;

                // Redraws the whole screen from the refreshed bean.
                setViewData();
            }
        });

    }
}
