/*
 * Shows one shared device passed in through the Intent and offers a single action button whose
 * meaning is set from Tools.getDeviceUsedState and stored as the button's tag. Clicks go through
 * onClick. Appointing or starting use is gated on the deposit fields; an unpaid deposit leads to a
 * confirm dialog and then DepositDialog, whose Alipay result returns to callBack, which resumes
 * the same action. Ending use calls the close-device request, then opens payment or returns to the
 * main screen depending on payOrder. onCreate must run initData and initView before setViewData,
 * which reads mBean and writes to the views.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice;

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
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.appointment.AppointActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.activity.scan.ScanCodeActivity;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.device.CloseDeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.maintenance.utils.aliPay.AliPayTools;
import com.zenmeno.share.maintenance.widget.dialog.BaseDialog;
import com.zenmeno.share.maintenance.widget.dialog.DepositDialog;
import com.zenmeno.share.pull.common.Constant;

public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener, AliPayTools.AlipayCallBack {
    /**
     * Extra key shared by both start methods and initData, so the bean is written and read under
     * the same name.
     */
    private final static String DEVICE_DETAILS_BEAN = "DeviceDetailsBean";
    private TextView mDeviceDetailDescribeTv;
    private TextView mDeviceDetailUseStateTv;
    private TextView mDeviceDetailPriceTv;
    private TextView mDeviceDetailNameTv;
    private TextView mDeviceDetailAddressTv;
    private TextView mDeviceDetailUseStatusTv;
    private Button mDeviceDetailDtn;
    private ImageView mDeviceDetailIconIv;
    private LinearLayout mNavigatePastTv;
    private DeviceDetailsBean mBean;
    private DepositDialog mDepositDialog;
    private double mLatitude;
    private double mLongitude;

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Passes coordinates as well; the navigate row uses them.
     */
    public static void startDeviceDetailsActivity(Context context, DeviceDetailsBean bean, double latitude, double longitude) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class);
        intent.putExtra(DEVICE_DETAILS_BEAN, bean);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        context.startActivity(intent);
    }

    /**
     * Passes no coordinates, so initData reads 0 for latitude and longitude.
     */
    public static void startDeviceDetailsActivity(Context context, DeviceDetailsBean bean) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class);
        intent.putExtra(DEVICE_DETAILS_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_activity);
        setHeadTitle(this, R.string.device_details);
        initData();
        initView();
        setViewData();
    }

    private void initData() {
        if (getIntent() != null) {
            mBean = (DeviceDetailsBean) getIntent().getSerializableExtra(DEVICE_DETAILS_BEAN);
            // A missing extra falls back to 0.
            mLatitude = getIntent().getDoubleExtra(LATITUDE, 0);
            mLongitude = getIntent().getDoubleExtra(LONGITUDE, 0);
        }
    }

    private void initView() {
        mDeviceDetailIconIv = (ImageView) findViewById(R.id.device_detail_icon_iv);
        mDeviceDetailUseStateTv = (TextView) findViewById(R.id.device_detail_use_state_tv);
        mDeviceDetailPriceTv = (TextView) findViewById(R.id.device_detail_price_tv);
        mDeviceDetailNameTv = (TextView) findViewById(R.id.device_detail_name_tv);
        mDeviceDetailAddressTv = (TextView) findViewById(R.id.device_detail_address_tv);
        mDeviceDetailUseStatusTv = (TextView) findViewById(R.id.device_detail_use_status_tv);
        mDeviceDetailDescribeTv = (TextView) findViewById(R.id.device_detail_describe_tv);
        mDeviceDetailDtn = (Button) findViewById(R.id.device_detail_btn);
        mNavigatePastTv = (LinearLayout) findViewById(R.id.navigate_past_tv);
        mNavigatePastTv.setOnClickListener(this);
        // Navigation and the address row stay visible only when the language string equals "zh-cn"
        // exactly; any other value hides both.
        if(!LanguageUtils.getlanguage().equals("zh-cn")){
            mNavigatePastTv.setVisibility(View.GONE);
            findViewById(R.id.device_detail_address_view).setVisibility(View.GONE);
        }
    }

    private void setViewData() {
        // With no bean, setDeviceBtn never runs, so the action button gets no tag and no click
        // listener.
        if (mBean == null) {
            return;
        }
        mDeviceDetailPriceTv.setText(Tools.getPriceUnit(this, mBean.data, 30, 13));
        mDeviceDetailNameTv.setText(mBean.data.deviceTypeName);
        mDeviceDetailAddressTv.setText(mBean.data.location);
        mDeviceDetailUseStatusTv.setText(Tools.getDevicePayStatus(this, mBean.data.payOrder));
        mDeviceDetailDescribeTv.setText(mBean.data.tlRemark);
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl, mDeviceDetailIconIv, R.mipmap.icon_default);
        // getDeviceState also sets the badge background, so it needs the views that initView
        // found.
        String deviceState = getDeviceState();
        if (TextUtils.isEmpty(deviceState)) {
            mDeviceDetailUseStateTv.setVisibility(View.GONE);
        } else {
            mDeviceDetailUseStateTv.setVisibility(View.VISIBLE);
            mDeviceDetailUseStateTv.setText(deviceState);
        }
        // State codes map to buttons: 3 is appoint, 0 is start use, 1 is end use. Any other value
        // hides the button. The code goes into the button tag, and onClick branches on it.
        int deviceUsedState = Tools.getDeviceUsedState(mBean.data);
        if (deviceUsedState == 3) { //预约
            setDeviceBtn(3, R.string.device_appoint);
        } else if (deviceUsedState == 0) { //使用
            setDeviceBtn(0, R.string.used_available);
        } else if (deviceUsedState == 1) { //结束使用
            setDeviceBtn(1, R.string.end_used);
        } else {
            mDeviceDetailDtn.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is attached only after setTag, so the (int) unboxing in onClick always finds an
     * Integer tag.
     */
    private void setDeviceBtn(int type, int state) {
        mDeviceDetailDtn.setVisibility(View.VISIBLE);
        mDeviceDetailDtn.setTag(type);
        mDeviceDetailDtn.setText(state);
        mDeviceDetailDtn.setOnClickListener(this);
    }

    /**
     * Offline takes precedence. Next, idle (neither own use nor busy) returns an empty string,
     * which hides the badge. Anything else shows "being used". Example: onlineStatus 1,
     * isMyselfUsing 0, isBusy 1 goes to the last branch.
     */
    private String getDeviceState() {
        if (mBean.data.onlineStatus == 0) { //离线
            mDeviceDetailUseStateTv.setBackgroundResource(R.mipmap.icon_state_unnetworked);
            return getResources().getString(R.string.device_unnetworked);
        } else if (mBean.data.isMyselfUsing == 0 && mBean.data.isBusy == 0) {
            return "";
        } else { //使用状态 闲置 忙碌 自己正在使用 不是自己正在使用
            mDeviceDetailUseStateTv.setBackgroundResource(R.mipmap.icon_state_being_used);
            return getResources().getString(R.string.device_being_used);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_detail_btn) {
            int tag = (int) v.getTag();
            if (tag == 3) { //预约
                if (mBean == null) {
                    return;
                }
                // Goes ahead when no deposit is needed (isCashPledge 0) or the deposit is already
                // paid (isAlreadyCashPledge 1). For example, isCashPledge 1 with
                // isAlreadyCashPledge 0 opens the deposit prompt instead.
                if (mBean.data.isCashPledge == 0 || mBean.data.isAlreadyCashPledge == 1) {
                    AppointActivity.startAppointActivity(this, mBean.data.tlKey, mBean.data.isValidity);
                } else {
                    showDialog();
                }
            } else if (tag == 0) { //使用
                if (mBean.data.isCashPledge == 0 || mBean.data.isAlreadyCashPledge == 1) { // 0无需缴纳押金  1已付押金
                    useDevice();
                } else {
                    showDialog();
                }
            } else if (tag == 1) { //结束使用
                closeDevice();
            }
        } else if (v.getId() == R.id.navigate_past_tv) {
            // These coordinates are the ones from the Intent, which are 0 if the two-argument
            // start method was used.
            Tools.startNavigatePast(this, mLatitude, mLongitude, mBean.data.location);
        }
    }

    /**
     * Only a positive choice opens DepositDialog. It receives this activity as its Alipay
     * callback, so the payment result arrives in callBack, which closes mDepositDialog.
     */
    private void showDialog() {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.show();
        baseDialog.setMsg(R.string.deposit_msg);
        baseDialog.setTxtLeft(R.string.gre_cancel);
        baseDialog.setTxtRight(R.string.confirm);
        baseDialog.setOnClickBottomListener(new BaseDialog.OnClickBottomListener() {
            @Override
            public void onClick(boolean isPositive) {
                if (isPositive) {
                    mDepositDialog = new DepositDialog(DeviceDetailsActivity.this, DeviceDetailsActivity.this);
                    mDepositDialog.show();
                }
            }
        });
    }

    //结束使用
    private void closeDevice() {
        NetWork.getCloseDevice(this, mBean.data.tlKey, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int flag) {
                // A non-zero flag is handled as a request failure. On flag 0, null data means the
                // server refused, and its busi_msg is shown.
                if (flag == 0) {
                    CloseDeviceBean bean = (CloseDeviceBean) result;
                    if (bean.data == null) {
                        showToast(bean.busi_msg);
                        return;
                    }
                    // With payOrder 0, the price and order number from the close response go to
                    // payment. Otherwise the app returns to the main screen with argument 1.
                    if (mBean.data.payOrder == 0) {
                        PayAcivity.startPayAcivity(DeviceDetailsActivity.this, getPayBean(bean.data.price, bean.data.orderNo));
                    }else{
                        WsMainNewActivity.startWsMainNewActivity(DeviceDetailsActivity.this,1);
                    }
                } else {
                    showToast(R.string.net_request_error);
                }
            }
        });
    }

    //使用设备
    private void useDevice() {
        // When FROM_DEVICE_TYPE is FROM_OTHER_DEVICE, the code is scanned first; no order exists
        // yet, so the order number is empty.
        if (Constant.FROM_DEVICE_TYPE == Constant.FromDevice.FROM_OTHER_DEVICE) {
            ScanCodeActivity.startScanCodeActivity(this, getPayBean(mBean.data.price, ""));
        } else {
            // Directly starts the device for payOrder -1 or 0, or for any non-zero isValidity.
            // Only payOrder 1 with isValidity 0 goes to payment first, with an empty order number.
            // Other payOrder values do nothing. Example: payOrder 1 with isValidity 1 starts the
            // device directly, because the isValidity check matches first.
            if (mBean.data.payOrder == -1 || mBean.data.payOrder == 0 || mBean.data.isValidity != 0) {
                NetWork.getDeviceStart(this, mBean.data.tlKey, true);
            } else if (mBean.data.payOrder == 1) {
                PayAcivity.startPayAcivity(this, getPayBean(mBean.data.price, ""), true);
            }
        }
    }

    //支付bean
    private PayBean getPayBean(double price, String orderNo) {
        // Copies the device's pricing fields from mBean. Only price and orderNo vary: the close
        // response supplies them, or useDevice passes the device price with an empty order number.
        PayBean payBean = new PayBean();
        payBean.timeType = mBean.data.timeType;
        payBean.payOrder = mBean.data.payOrder;
        payBean.currencyType = mBean.data.currencyType;
        payBean.payFrom = mBean.data.payFrom;
        payBean.priceId = mBean.data.priceId;
        payBean.deviceNo = mBean.data.tlKey;
        payBean.isValidity = mBean.data.isValidity;
        payBean.price = price;
        payBean.orderNo = orderNo;
        payBean.payItem = 3;
        return payBean;
    }

    @Override
    public void callBack(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // Alipay reports success as resultStatus "9000"; any other status shows the
        // payment-failure toast.
        if (TextUtils.equals(resultStatus, "9000")) {
            // Recomputes the state instead of reading the button tag, and still resumes the same
            // action after the deposit is paid.
            if (Tools.getDeviceUsedState(mBean.data) == 3) { //预约
                AppointActivity.startAppointActivity(this, mBean.data.tlKey, mBean.data.isValidity);
            } else { //使用
                useDevice();
            }
            // Set in showDialog before this payment could start, so it is non-null here.
            mDepositDialog.cancel();
        } else {
            showToast(R.string.pay_fail);
        }
    }


}
