/*
 * Shows a device session in progress from a serialized ShareDeviceServiceListBean, keeps an
 * elapsed-time clock ticking each second, and ends the session on request. onCreate reads the
 * bean, binds the views, then setViewData derives the elapsed time and starts TimeRunnable on the
 * main-thread Handler, which onDestroy clears. Ending use calls the close-device endpoint. For
 * payOrder 0 it continues to payment with a PayBean built from the session bean plus the returned
 * price and order number; any other payOrder returns home.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.device.CloseDeviceBean;
import com.zenmeno.share.maintenance.bean.home.ShareDeviceServiceListBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.Tools;

/**
 * 设备使用界面
 */
public class UseDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared by startActivity and initData; both must use it for the bean to arrive.
     */
    private static String SERVICE_LSIT_BEAN = "service_lsit_bean";
    private ShareDeviceServiceListBean mBean;
    private TextView mDeviceNameTv, mUseTimeTv, mDeviceUnknownTv, mDeviceUnknown, mEndUseTv, tvState;
    private ImageView mDeviceIconIv;
    // 开启计时
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 设备开始计时时间
    private long mStartTime;

    public static void startActivity(Context context, ShareDeviceServiceListBean bean) {
        Intent intent = new Intent(context, UseDeviceActivity.class);
        intent.putExtra(SERVICE_LSIT_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useing_device_acivity);
        setHeadTitle(this,R.string.service_ing,true);
        initData();
        initView();
        // Runs last because it needs both the bean from initData and the views from initView.
        setViewData();
    }

    @Override
    protected void onDestroy() {
        // 停止计时
        mHandler.removeCallbacksAndMessages(null);
        // Clearing every pending message ends TimeRunnable's self-reposting loop, which otherwise
        // would keep updating views of a destroyed activity.
        super.onDestroy();
    }

    private void initView() {
        mDeviceIconIv = (ImageView) findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        mUseTimeTv = (TextView) findViewById(R.id.use_time_tv);
        mDeviceUnknownTv = (TextView) findViewById(R.id.device_unknown_tv);
        mDeviceUnknown = (TextView) findViewById(R.id.device_unknown);
        mEndUseTv = (TextView) findViewById(R.id.end_use_tv);
        mEndUseTv.setOnClickListener(this);
        mDeviceIconIv.setOnClickListener(this);
        tvState = (TextView) findViewById(R.id.tv_state);
    }

    private void initData() {
        if (getIntent() != null) {
            mBean = (ShareDeviceServiceListBean) getIntent().getSerializableExtra(SERVICE_LSIT_BEAN);
        }
    }

    public void setViewData() {
        // With no bean, no view is filled and the clock never starts.
        if (mBean == null) {
            return;
        }
        ImageLoad.imageDefaultLoad(mBean.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);
        mDeviceNameTv.setText(mBean.deviceTypeName);
        // 获取当前服务器时间
        long offsetMillis = Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
        // The value parsed above is the local current time; subtracting the bean's offsetTime
        // shifts it to server time. For example, local 10:00:05 with offsetTime 5000 gives
        // 10:00:00.
        long nowMillis = offsetMillis - mBean.offsetTime;
        // Parsed with the same pattern as the current time, so the difference below is in
        // milliseconds on one clock.
        long startMillis = Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", mBean.startTime);

        // 设备已使用时间
        mStartTime = nowMillis - startMillis;
        // A zero delay runs the first tick at once. Because each tick adds 1000 before displaying,
        // the first value shown is one second past the computed time: start 10:00:00 and
        // server-now 10:05:00 give 300000 ms, displayed as 00:05:01.
        mHandler.postDelayed(new TimeRunnable(), 0);
        // 设备为预付费状态
        if (mBean.payOrder == 1) {
            mDeviceUnknown.setText(R.string.maturity);
            // The end time is shown exactly as the server string.
            mDeviceUnknownTv.setText(mBean.endTime);
        } else {
            // 设备为后付费状态
            mDeviceUnknown.setText(R.string.estimated_cost);
            // Tools works out the cost from the price rule and both timestamps; the currency text
            // is appended after the number.
            String s = Tools.getEstimatedCost(mBean.price, mBean.timeType, mBean.longTime, nowMillis, startMillis, mBean.exceedMinute, mBean.exceedMinutePrice) + Tools.getCurrencyType(this,mBean.currencyType);
            mDeviceUnknownTv.setText(s);
        }
        // The header adds the pay-mode text for payOrder inside full-width brackets.
        tvState.setText("正在使用的设备（"+ Tools.getDevicePayStatus(this,mBean.payOrder) + "）");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.end_use_tv) {
            // 关闭设备
            closeDevice();
        } else if (view.getId() == R.id.device_icon_iv) {
             // Tapping the icon requests the device details by the same tlKey used to close the
             // device.
             NetWork.getDeviceDetailsData(UseDeviceActivity.this, mBean.tlKey);
        }
    }

    /**
     * Price and orderNo come from the close-device response; every other field is copied from the
     * session bean.
     */
    private PayBean getPayBean(double price, String orderNo) {
        PayBean bean = new PayBean();
        bean.timeType = mBean.timeType;
        bean.currencyType = mBean.currencyType;
        bean.payFrom = mBean.payFrom;
        bean.payOrder = mBean.payOrder;
        bean.priceId = mBean.priceId;
        bean.deviceNo = mBean.tlKey;
        bean.price = price;
        bean.orderNo = orderNo;
        bean.payItem = 3;
        return bean;
    }

    private class TimeRunnable implements Runnable {
        @Override
        public void run() {
            // Elapsed time advances by a fixed 1000 ms per tick rather than being re-read from the
            // clock.
            mStartTime += 1000;
            mUseTimeTv.setText(Tools.MillisecondsToTime("HH:mm:ss", mStartTime));
            // Reposts itself indefinitely; only onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    }

    // 关闭设备
    private void closeDevice() {
        NetWork.getCloseDevice(this, mBean.tlKey, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object data, int code) {
                // The device counts as closed only when code is 0 and msg is "success"; any other
                // outcome shows the generic error and leaves this screen and its clock running.
                if (code == 0) {
                    CloseDeviceBean bean = (CloseDeviceBean) data;
                    if (TextUtils.equals(bean.msg, "success")) {
                        // payOrder 0 is the post-paid branch from setViewData. Without payment
                        // data in the response it shows the server message and stays here.
                        if (mBean.payOrder == 0) {
                            if (bean.data == null) {
                                Toast.makeText(UseDeviceActivity.this, bean.busi_msg, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            PayAcivity.startPayAcivity(UseDeviceActivity.this, getPayBean(bean.data.price, bean.data.orderNo));

                        } else {
                            // Any payOrder other than 0 skips payment and returns straight to the
                            // home screen.
                            GoloActivityManager.create().finishAndBackHome(UseDeviceActivity.this);
                        }
                    } else {
                        Toast.makeText(UseDeviceActivity.this, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UseDeviceActivity.this, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
