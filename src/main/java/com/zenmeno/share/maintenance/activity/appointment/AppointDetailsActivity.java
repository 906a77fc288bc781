/*
 * Shows one appointment passed in through the launching Intent and lets the user cancel it, start
 * using the device, or navigate to it. startAppointDetailsActivity puts the state and the
 * UseDeviceBean into the Intent, and onCreate reads them back in initData, binds the views in
 * initView, then fills the texts and shows or hides the buttons in setDataView. Clicks go through
 * onClick: cancel sends a request whose callback hides the buttons on success, use opens the scan
 * screen with a PayBean built from the same bean, and navigate hands the bean's coordinates and
 * location to Tools.
 */
package com.zenmeno.share.maintenance.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.bean.use.UseDeviceBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约详情界面,
 */
public class AppointDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAppointDeviceNameTv;      // 预约的设备名字
    private TextView mAppointDeviceAddressTv;   // 预约设备的地址
    private Button mAppointUsedDeviceBtn;       // 预约的设备立即使用按钮
    private TextView mAppointCancelTv;          // 取消按钮
    private ImageView mDeviceIconIv;            // 设备的图片
    private TextView mAppointDateTv;            // 预约的日期
    private TextView mAppointDateTimeTv;        // 预约的时间
    private TextView mNavigatePastTv;           // 导航到

    /**
     * Read from the Intent with a default of 0 when the extra is absent; only the values 1, 2 and
     * 3 change what setDataView shows.
     */
    private int mAppointState;                  // 预约的状态
    private UseDeviceBean mUseDeviceBean;       // 预约的数据

    private static final String APPOINT_STATE = "appointState";
    private static final String USE_DEVICE_BEAN = "UseDeviceBean";

    /**
     * Both values travel as Intent extras under the keys above, and initData reads them back with
     * the same keys.
     */
    public static void startAppointDetailsActivity(Context context, int state, UseDeviceBean useDeviceBean) {
        Intent intent = new Intent(context, AppointDetailsActivity.class);
        intent.putExtra(APPOINT_STATE, state);
        intent.putExtra(USE_DEVICE_BEAN, useDeviceBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_details_activity);
        setHeadTitle(this, R.string.appoint_details);
        // initData must run before setDataView, and initView must too, because setDataView reads
        // both the bean and the bound views.
        initData();
        initView();
        setDataView();
    }

    private void initView() {
        mDeviceIconIv = (ImageView) findViewById(R.id.device_icon_iv);
        mAppointDeviceNameTv = (TextView) findViewById(R.id.appoint_device_name_tv);
        mAppointDeviceAddressTv = (TextView) findViewById(R.id.appoint_device_address_tv);
        mAppointDateTv = (TextView) findViewById(R.id.mappoint_date_tv);
        mAppointDateTimeTv = (TextView) findViewById(R.id.appoint_date_time_tv);
        mAppointCancelTv = (TextView) findViewById(R.id.appoint_cancel_tv);
        mAppointCancelTv.setOnClickListener(this);
        mAppointUsedDeviceBtn = (Button) findViewById(R.id.appoint_used_device_btn);
        mAppointUsedDeviceBtn.setOnClickListener(this);
        mNavigatePastTv = (TextView) findViewById(R.id.navigate_past_tv);
        mNavigatePastTv.setOnClickListener(this);
        // Navigation is offered only when the app language is exactly "zh-cn"; for any other value
        // the link is removed from the layout.
        if (!LanguageUtils.getlanguage().equals("zh-cn")) {
            mNavigatePastTv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (getIntent() != null) {
            mAppointState = getIntent().getIntExtra(APPOINT_STATE, 0);
            mUseDeviceBean = (UseDeviceBean) getIntent().getSerializableExtra(USE_DEVICE_BEAN);
        }
    }

    private void setDataView() {
        // States 1, 2 and 3 make the screen read-only; any other state, including the default 0,
        // shows cancel and always shows the use button, which is blue and clickable only when
        // isReachAppointTime is true and otherwise grey and unclickable.
        if (mAppointState == 2 || mAppointState == 1 ||
                mAppointState == 3) {
            mAppointCancelTv.setVisibility(View.GONE);
            mAppointUsedDeviceBtn.setVisibility(View.GONE);
        } else {
            mAppointCancelTv.setVisibility(View.VISIBLE);
            if (mUseDeviceBean.isReachAppointTime) {
                mAppointUsedDeviceBtn.setVisibility(View.VISIBLE);
                mAppointUsedDeviceBtn.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
                mAppointUsedDeviceBtn.setClickable(true);
            } else {
                mAppointUsedDeviceBtn.setVisibility(View.VISIBLE);
                mAppointUsedDeviceBtn.setBackground(getResources().getDrawable(R.drawable.divider_line_gray));
                mAppointUsedDeviceBtn.setClickable(false);
            }
        }
        mAppointDeviceNameTv.setText(mUseDeviceBean.deviceTypeName);
        mAppointDeviceAddressTv.setText(mUseDeviceBean.location);
        mAppointDateTv.setText(mUseDeviceBean.appointDate);
        mAppointDateTimeTv.setText(mUseDeviceBean.appointTime);
        // 设备图片
        ImageLoad.imageDefaultLoad(mUseDeviceBean.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);
    }

    @Override
    public void onClick(View v) {
        // Cancel is sent only when the bean carries a non-empty appointment ID; with an empty one
        // the click does nothing.
        if (v.getId() == R.id.appoint_cancel_tv) { // 取消按钮
            if (!TextUtils.isEmpty(mUseDeviceBean.apponitID)){
                cancelAppoint();
            }
        } else if (v.getId() == R.id.appoint_used_device_btn) { // 立即使用
            // The scanner is opened with scanMode 1 and a PayBean copied from this appointment
            // under the key "PayBean".
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("scanMode", 1);
            intent.putExtra("PayBean", getPayBean());
            startActivity(intent);
        } else if (v.getId() == R.id.navigate_past_tv) { // 导航
            Tools.startNavigatePast(this, mUseDeviceBean.latitude, mUseDeviceBean.longitude, mUseDeviceBean.location);
        }
    }

    /**
     * Copies the appointment's payment fields into a new PayBean and fixes payItem at 3; payOrder
     * and isValidity are the fields that SNInputActivity's doConfirm branches on.
     */
    private PayBean getPayBean(){
        PayBean payBean = new PayBean();
        payBean.timeType = mUseDeviceBean.timeType;
        payBean.currencyType = mUseDeviceBean.currencyType;
        payBean.payFrom = mUseDeviceBean.payFrom;
        payBean.payOrder = mUseDeviceBean.payOrder;
        payBean.priceId = mUseDeviceBean.priceId;
        payBean.deviceNo = mUseDeviceBean.deviceNo;
        payBean.price = mUseDeviceBean.price;
        payBean.orderNo = mUseDeviceBean.orderNo;
        payBean.isValidity = mUseDeviceBean.isValidity;
        payBean.payItem = 3;
        return payBean;
    }

    /**
     * 取消预约
     */
    private void cancelAppoint() {
        Map<String, String> map = new HashMap<>();
        map.put("appointId", mUseDeviceBean.apponitID);
        // The appointment is cancelled on the server by its appointId, and the reply is parsed as
        // BaseData.
        NetWork.getNetworkRequest(AppointDetailsActivity.this, "repair/appoint/cancelAppoint", map, BaseData.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int errorCode) {
                // A cancel counts as done only when errorCode is 0 and msg is exactly "success";
                // then both buttons are hidden so it cannot be sent again from this screen. Any
                // other msg shows the server's busi_msg, and a non-zero errorCode shows the
                // generic network error.
                if (errorCode == 0) {
                    BaseData baseData = (BaseData) result;
                    if (TextUtils.equals(baseData.msg,"success")) {
                        mAppointCancelTv.setVisibility(View.GONE);
                        mAppointUsedDeviceBtn.setVisibility(View.GONE);
                    } else {
                        showToast(baseData.busi_msg);
                    }
                } else {
                    showToast(R.string.net_request_error);
                }
            }
        });
    }

}
