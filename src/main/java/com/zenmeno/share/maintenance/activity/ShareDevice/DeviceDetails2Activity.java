/*
 * Shows the details of one shared device passed in through an Intent, and lets the user start, end
 * or book it, or dial its contact number. onCreate reads the extras into mBean and the
 * coordinates, binds the views, then fills them, and later code reads mBean.data throughout. The
 * main button's tag comes from Tools.getDeviceUsedState through setDeviceBtn, and onClick uses it
 * to choose between starting the device (0) and closing it (1). A deposit check sends users who
 * have not paid through BaseDialog and then DepositDialog. The Alipay result returns in callBack,
 * which resumes booking or use, and getPayBean packs the pricing data handed to the payment
 * screens.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.appointment.AppointActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.device.CloseDeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.maintenance.utils.aliPay.AliPayTools;
import com.zenmeno.share.maintenance.widget.dialog.BaseDialog;
import com.zenmeno.share.maintenance.widget.dialog.DepositDialog;
import com.zenmeno.share.pull.common.Constant;

/**
 * 类描述： 设备详情
 */
public class DeviceDetails2Activity extends BaseActivity implements View.OnClickListener, AliPayTools.AlipayCallBack {

    /**
     * Extra keys shared by both start methods and initData, so writer and reader stay in step.
     */
    private static final String DEVICE_DETAILS_BEAN = "DeviceDetailsBean";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private ImageView mDeviceDetailIconIv;
    private TextView mDeviceDetailUseStateTv;
    private TextView mDeviceDetailNameTv; // 设备名
    private TextView mDeviceDetailPriceTv; //  设备价格
    private TextView tv_service_type, tv_appointment,payFrom; // 设备类型
    private Button mDeviceDetailBtn; // 按钮
    private TextView tvPriceOut; // 超时费用
    private TextView tv_choose_type;
    private LinearLayout ll_choose_type;
    private DeviceDetailsBean mBean;
    private ImageView icon_telephone;
    /**
     * Read with a default of 0.0, so they stay 0.0 when the activity is opened through the
     * two-argument starter.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Set only when the user confirms in showDialog, and kept so callBack can cancel the deposit
     * dialog after a successful payment.
     */
    private DepositDialog mDepositDialog;

    /**
     * 跳转界面跳转
     *
     * @param context
     */
    public static void startDeviceDetailsActivity(Context context, DeviceDetailsBean bean,
                                                  double latitude, double longitude) {
        Intent intent = new Intent(context, DeviceDetails2Activity.class);
        intent.putExtra(DEVICE_DETAILS_BEAN, bean);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        context.startActivity(intent);
    }
    /**
     * Overload without coordinates; initData then falls back to 0.0 for latitude and longitude.
     */
    public static void startDeviceDetailsActivity(Context context, DeviceDetailsBean bean) {
        Intent intent = new Intent(context, DeviceDetails2Activity.class);
        intent.putExtra(DEVICE_DETAILS_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_service_activity);
        // Order matters: initData must set mBean and initView must bind the views before
        // setViewData reads both.
        initData();
        initView();
        setViewData();

    }

    private void initData() {
        if (getIntent() != null) {
            // Null when the extra is absent; setViewData then returns early and leaves the layout
            // unfilled.
            mBean = (DeviceDetailsBean) getIntent().getSerializableExtra(DEVICE_DETAILS_BEAN);
            mLatitude = getIntent().getDoubleExtra(LATITUDE, 0.0);
            mLongitude = getIntent().getDoubleExtra(LONGITUDE, 0.0);
        }
    }

    private void initView() {
        mDeviceDetailIconIv = (ImageView) findViewById(R.id.device_icon_iv);
        mDeviceDetailUseStateTv = (TextView) findViewById(R.id.device_detail_use_state_tv);
        mDeviceDetailPriceTv = (TextView) findViewById(R.id.device_price_tv);
        mDeviceDetailNameTv = (TextView) findViewById(R.id.device_name_tv);
        tv_service_type = (TextView) findViewById(R.id.tv_service_type);
        tv_appointment = (TextView) findViewById(R.id.tv_appointment);
        payFrom = (TextView) findViewById(R.id.payFrom);
        mDeviceDetailBtn = (Button) findViewById(R.id.user_device_btn);
        tvPriceOut = (TextView) findViewById(R.id.price_out_tv);
        tv_choose_type = (TextView) findViewById(R.id.tv_choose_type);
        ll_choose_type = (LinearLayout) findViewById(R.id.ll_choose_type);
        icon_telephone = (ImageView) findViewById(R.id.icon_telephone);
        tv_appointment.setOnClickListener(this);
        icon_telephone.setOnClickListener(this);
        findViewById(R.id.left_back_iv).setOnClickListener(this);
    }


    /**
     * On API 23 and above CALL_PHONE is checked at runtime; if it is missing, a request with code
     * 0 is issued and the dialer is not opened in this call. Below API 23, permissions are granted
     * at install, so it dials at once.
     */
    public void requestCallPhonePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = this;
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        0);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. The global search flag and the saved search keyword are cleared before leaving.
     */
    private void callPhone() {
        MyApplication.isSearch = false;
        SharedPreference.getInstance().saveString(DeviceDetails2Activity.this, "searchWsKeyword", "");
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mBean.data.phone)));
    }

    private void setViewData() {
        if (null == mBean) return;
        // chooseType -2 shows the single label and hides the choose-type row; any other value does
        // the reverse.
        if (mBean.data.chooseType == -2) {
            tv_choose_type.setVisibility(View.VISIBLE);
            ll_choose_type.setVisibility(View.GONE);
        } else {
            tv_choose_type.setVisibility(View.GONE);
            ll_choose_type.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.shifou_yuyue_tv)).setText(mBean.data.isAppoint == 0 ? R.string.wu_xu_yuyue : R.string.xu_yao_yuyue);
        // Falls back to the type name only when name is null; an empty name is shown as empty.
        mDeviceDetailNameTv.setText(mBean.data.name == null ? mBean.data.deviceTypeName : mBean.data.name);
        tv_service_type.setText(mBean.data.deviceTypeName);
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl, mDeviceDetailIconIv, R.mipmap.icon_default);//加载图片
        // Only the exact string "0" shows offline payment; any other value, including null, shows
        // online payment.
        payFrom.setText("0".equals(mBean.data.payFrom) ? "线下支付" : "在线支付");
        mDeviceDetailUseStateTv.setText(getDeviceState());//获得设备的状态
        // Maps the used state to controls: 3 shows the booking link and hides the button, 0 tags
        // the button for starting, 1 tags it for ending, and any other value hides the button.
        int usedState = Tools.getDeviceUsedState(mBean.data);
        // Hidden by default so the booking link appears only in state 3.
        tv_appointment.setVisibility(View.GONE);
        if (usedState == 3) {
            tv_appointment.setVisibility(View.VISIBLE);
            mDeviceDetailBtn.setVisibility(View.GONE);
        } else if (usedState == 0) {
            setDeviceBtn(0, R.string.used_available);
        } else if (usedState == 1) {
            setDeviceBtn(1, R.string.end_used);
        } else {
            mDeviceDetailBtn.setVisibility(View.GONE);
        }

        int type = mBean.data.currencyType;  //设置钱的符号
        ((TextView) findViewById(R.id.tv_price_type)).setText(Tools.getCurrencySymbol(type));
        // The leading space separates the amount from the currency symbol shown in the view beside
        // it.
        String string = " " + mBean.data.price;  //设置设备价格

        mDeviceDetailPriceTv.setText(string);

        // Builds the unit text as "/" + longTime + unit text + " 起"; for example, a longTime of 2
        // gives "/2", then the unit string from Tools.getTimeUnit, then " 起".
        int timeType = mBean.data.timeType;
        ((TextView) findViewById(R.id.tv_price_unit)).setText(new StringBuffer("/")
                .append(mBean.data.longTime).append(Tools.getTimeUnit(context, timeType)).append(" 起"));


        // Overtime line: the price_out text, the currency symbol, then exceedMinutePrice + "/" +
        // exceedMinute and the minute label; for example, 1.5 and 10 append "1.5/10" before the
        // minute string.
        tvPriceOut.setText(new StringBuffer(getString(R.string.price_out)).append(Tools.getCurrencySymbol(type))
                .append(mBean.data.exceedMinutePrice).append("/").append(mBean.data.exceedMinute)
                .append(getResources().getString(R.string.time_minute)));

        // TextUtils.isEmpty treats null and "" alike, so the call icon is hidden in both cases.
        if (TextUtils.isEmpty(mBean.data.phone)) {
            icon_telephone.setVisibility(View.GONE);
        } else {
            icon_telephone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置点击状态
     *
     * @param tag       标签
     * @param stringId  string 资源ID
     */
    private void setDeviceBtn(int tag, int stringId) {
        // The tag carries the state code that onClick reads back. The click listener is attached
        // only here, so the button is wired only in states 0 and 1.
        mDeviceDetailBtn.setVisibility(View.VISIBLE);
        mDeviceDetailBtn.setTag(tag);
        mDeviceDetailBtn.setText(stringId);
        mDeviceDetailBtn.setOnClickListener(this);
    }

    /**
     * 设置设备使用状态
     */
    private String getDeviceState() {
        // Checked in priority order: offline first, then in use by this user, then busy for
        // others; the last two share the same icon and text. If none match, it returns an empty
        // string and leaves the background unchanged. It also sets the state view's background as
        // a side effect.
        String str = "";
        if (mBean.data.onlineStatus == 0) {
            mDeviceDetailUseStateTv.setBackgroundResource(R.mipmap.icon_state_unnetworked);
            str = getResources().getString(R.string.device_unnetworked);
        } else if (mBean.data.isMyselfUsing == 1) {
            mDeviceDetailUseStateTv.setBackgroundResource(R.mipmap.icon_state_being_used);
            str = getResources().getString(R.string.device_being_used);
        } else if (mBean.data.isBusy != 0) {
            mDeviceDetailUseStateTv.setBackgroundResource(R.mipmap.icon_state_being_used);
            str = getResources().getString(R.string.device_being_used);


        }
        return str;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_device_btn) {
            // The tag is the Integer stored by setDeviceBtn, unboxed here.
            int id = (int) v.getTag();

            if (id == 3) {
                return;
            } else if (id == 0) {
                // Deposit check: proceed when no deposit is required or one is already paid;
                // otherwise ask the user to pay first.
                if (mBean.data.isCashPledge == 0 || mBean.data.isAlreadyCashPledge == 1) {
                    useDevice();
                } else {
                    showDialog();
                }
            } else if (id == 1) {
                closeDevice();
            }
        } else if(v.getId() == R.id.tv_appointment) {
            if(null == mBean) return;
            if(mBean.data.isCashPledge == 0 || mBean.data.isAlreadyCashPledge == 1) {
                //未开启押金或者已经缴纳押金
                AppointActivity.startAppointActivity(this,mBean.data.tlKey,mBean.data.isValidity);
            } else {
                showDialog();
            }
        } else if(v.getId() == R.id.icon_telephone) {
            // mPermanentDenied comes from BaseActivity; a match only shows a hint, and the
            // permission request below still runs.
            for (String str : mPermanentDenied) {
                if (str.equals(Manifest.permission.READ_PHONE_STATE)) {
                    showToast("请在应用权限中查看是否开启'电话'权限");
                }
            }
            requestCallPhonePermissions();
        }else if(v.getId() == R.id.left_back_iv) {
            finish();
        }
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // The right button opens DepositDialog with this activity as both context and Alipay
        // callback, so the payment result returns to callBack; the left button triggers no action
        // here.
        BaseDialog dialog = new BaseDialog(this);
        dialog.show();
        dialog.setMsg(R.string.deposit_msg);
        dialog.setTxtLeft(R.string.gre_cancel);
        dialog.setTxtRight(R.string.confirm);
        dialog.setOnClickBottomListener(new BaseDialog.OnClickBottomListener() {
                                            @Override
                                            public void onClick(boolean isRight) {
                                                if (isRight) {
                                                    mDepositDialog = new DepositDialog(DeviceDetails2Activity.this, DeviceDetails2Activity.this);
                                                    mDepositDialog.show();
                                                }
                                            }
                                        }
        );
    }

    /**
     * 关闭设备
     */
    private void closeDevice() {
        // Status 0 with null data shows the server's busi_msg. With data present, payOrder 0 opens
        // payment using the server's price and order number; any other payOrder returns to the
        // main screen with argument 1. Any non-zero status shows a generic network error.
        NetWork.getCloseDevice(this, mBean.data.tlKey, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int status) {
                if (status == 0) {
                    CloseDeviceBean bean = (CloseDeviceBean) obj;
                    if (bean.data == null) {
                        showToast(bean.busi_msg);
                        return;
                    }
                    if (mBean.data.payOrder == 0) {
                        PayAcivity.startPayAcivity(DeviceDetails2Activity.this, getPayBean(bean.data.price, bean.data.orderNo));
                    } else {
                        WsMainNewActivity.startWsMainNewActivity(DeviceDetails2Activity.this, 1);
                    }
                } else {
                    showToast(R.string.net_request_error);
                }
            }
        });
    }

    /**
     * 使用设备
     */
    private void useDevice() {
        // Two flows chosen by the global Constant.FROM_DEVICE_TYPE. The other-device flow opens
        // the scanner in mode 1 with a PayBean whose order number is empty. The other flow either
        // starts the device directly or sends the user to pay first.
        if (Constant.FROM_DEVICE_TYPE == Constant.FromDevice.FROM_OTHER_DEVICE) {
            for (String str : mPermanentDenied) {
                if (str.equals(Manifest.permission.CAMERA)) {
                    showToast("请在应用权限中查看是否开启'相机'权限");
                }
            }

            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("scanMode", 1);
            intent.putExtra("PayBean", getPayBean(mBean.data.price, ""));
            startActivity(intent);


        } else {
            // Starts directly when payOrder is -1 or 0, or when isValidity is non-zero. payOrder 1
            // with isValidity 0 goes to payment first, with the flag set to true. Any other
            // payOrder with isValidity 0 triggers nothing.
            if (mBean.data.payOrder == -1 || mBean.data.payOrder == 0 || mBean.data.isValidity != 0) {
                NetWork.getDeviceStart(this, mBean.data.tlKey, true);
            } else if (mBean.data.payOrder == 1) {
                PayAcivity.startPayAcivity(this, getPayBean(mBean.data.price, ""), true);//使用设备先支付
            }
        }
    }

    /**
     * Copies the device's pricing and payment fields. payItem is fixed at 3. orderNo is "" when
     * called from useDevice and is the server's order number after closing.
     */
    private PayBean getPayBean(double price, String orderNo) {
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
    public void callBack(PayResult result) {
        // The result status "9000" is treated as a successful deposit. It then resumes what the
        // deposit blocked: booking when the used state is 3, otherwise useDevice. The dialog is
        // cancelled after that navigation starts.
        if (TextUtils.equals(result.getResultStatus(), "9000")) {//缴纳押金成功
            if (Tools.getDeviceUsedState(mBean.data) == 3) {
                AppointActivity.startAppointActivity(this,mBean.data.tlKey,mBean.data.isValidity);
            } else {
                useDevice();
            }
            mDepositDialog.cancel();
        } else {
            showToast(R.string.pay_fail);
        }
    }
}
