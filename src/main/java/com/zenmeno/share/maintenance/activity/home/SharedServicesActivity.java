/*
 * Shows the details of one shared service-window device, passed in as a serialized
 * CenterDeviceDetailBean, and sends its single action button down one of three paths chosen by the
 * bean's appointStatus. startActivity packs the bean into the intent. onCreate inflates the
 * layout, lets initData read the bean back and only then runs initView, which reads mBean.data
 * throughout. Status "0" opens the reservation screen and "1" opens the in-service screen; both
 * read the static appointment state held by MainMapActivity. Any other status asks for
 * confirmation, queries the workshop list and opens the workshop's web page.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.WsInfoBean;
import com.zenmeno.share.maintenance.bean.home.CenterDeviceDetailBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DiagAlertDialog;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享服务窗详情
 */
public class SharedServicesActivity extends BaseActivity {
    /**
     * Intent extra key written by startActivity and read back by initData; both sides must use
     * this same key for the bean to arrive.
     */
    private static final String DEVICE_DETAILS_BEAN = "device_details_bean";
    /**
     * Assigned only in initData; initView and toAppointment dereference mBean.data without checks.
     */
    private CenterDeviceDetailBean mBean;


    /**
     * The bean travels as a Serializable extra, matching the getSerializableExtra call in
     * initData.
     */
    public static void startActivity(Context context, CenterDeviceDetailBean bean) {
        Intent intent = new Intent(context, SharedServicesActivity.class);
        intent.putExtra(DEVICE_DETAILS_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_service_activity);
        // Must come before initView, because every view binding there reads mBean.
        initData();
        initView();
    }

    private void initView() {
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl, (ImageView) findViewById(R.id.device_icon_iv), R.mipmap.icon_default);
        ((TextView) findViewById(R.id.device_name_tv)).setText(mBean.data.deviceName);
        ((TextView) findViewById(R.id.tv_service_type)).setText(mBean.data.deviceName);
        ((TextView) findViewById(R.id.tv_appointment)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_price_type)).setText(Tools.getCurrencySymbol(mBean.data.currencyType));
        ((TextView) findViewById(R.id.device_price_tv)).setText(" " + mBean.data.price);
        ((TextView) findViewById(R.id.tv_price_unit)).setText(new StringBuffer("/").append(mBean.data.longTime)
                .append(Tools.getTimeUnit(context, mBean.data.timeType)).append(" 起"));
        ((TextView) findViewById(R.id.price_out_tv)).setText(new StringBuffer(getString(R.string.price_out))
                .append(Tools.getCurrencySymbol(mBean.data.currencyType)).append(mBean.data.exceedMinutePrice)
                .append("/").append(mBean.data.exceedMinute).append(getResources().getString(R.string.time_minute)));

        ((TextView) findViewById(R.id.shifou_yuyue_tv)).setText(mBean.data.isAppoint == 0 ? R.string.wu_xu_yuyue : R.string.xu_yao_yuyue);
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button button = (Button) findViewById(R.id.user_device_btn);
        // The "end use" label appears only when appointStatus is "1" and isUsing is 1; status "1"
        // with isUsing 0 still shows the available label. The click handler below branches on
        // appointStatus alone.
        button.setText(TextUtils.equals(mBean.data.appointStatus, "1") && mBean.data.isUsing == 1 ? R.string.end_use : R.string.used_available);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(mBean.data.appointStatus, "0")) {//待签到 跳窗主
                    toQiandao();
                } else if (TextUtils.equals(mBean.data.appointStatus, "1")) {//服务中 设备服务中
                    toService();
                } else {//直接服务
                    // Reached for every status other than "0" and "1", including null. Nothing is
                    // sent until the user confirms with the positive button.
                    DiagAlertDialog dialog = new DiagAlertDialog(SharedServicesActivity.this);
                    dialog.SetShowMode(2);
                    dialog.setMessage(R.string.shareservices_msg_diag);
                    dialog.setTitle("提示");
                    dialog.setCancelable(true);
                    dialog.setNegativeButton(R.string.gre_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.qu_yuyue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This activity closes from the request callback, and only when the
                            // server returns code 0; the dialog itself is dismissed right away.
                            toAppointment();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });
    }

    private void initData() {
        // The extra is present only when the screen was opened through startActivity above.
        if (getIntent() != null) {
            mBean = (CenterDeviceDetailBean) getIntent().getSerializableExtra(DEVICE_DETAILS_BEAN);
        }
    }

    /**
     * 进入设备服务中
     */
    private void toService() {
        try {
            // The in-service flag is saved before the screen opens. If anything below throws, the
            // catch clears the flag again and this screen stays open.
            SharedPreference.getInstance()
                    .saveBoolean(context, "is_in_service", true);
            Intent intent = new Intent(context, InServiceActivity.class);
            // The appointment id is attached only while MainMapActivity holds an appointment
            // state. Here it is converted to a String, whereas toQiandao puts the raw value, so
            // the two target screens receive different extra types.
            if (MainMapActivity.appointState != null) {
                intent.putExtra("appoint_id", String.valueOf(MainMapActivity.appointState.getData().getWsAppointId()));
            }
            context.startActivity(intent);
            // Closing the detail screen means back navigation from the in-service screen skips it.
            finish();
        } catch (Exception e) {
            SharedPreference.getInstance()
                    .saveBoolean(context, "is_in_service", false);
            Log.e(TAG, "toService failed", e);
        }

    }

    /**
     * 前往签到
     */
    private void toQiandao() {
        try {
            Intent intent = new Intent(this, MyWsReserveActivity.class);
            if (MainMapActivity.appointState != null) {
                // The id is stored with the type returned by getWsAppointId, unlike the String
                // form used in toService.
                intent.putExtra("appoint_id", MainMapActivity.appointState.getData().getWsAppointId());
            }
            startActivity(intent);
            // Finishes only after startActivity returned; a failure is only logged and this screen
            // stays open.
            finish();
        } catch (Exception e) {
            Log.e(TAG, "toQiandao failed", e);
        }
    }

    /**
     * 直接预约
     */
    private void toAppointment() {
        Map<String, String> params = new HashMap<>();
        // The query sends the workshop key, the workshop name as keyword and the logged-in user's
        // id as mechanicCode.
        params.put("wpKey", mBean.data.wpKey);
        params.put("keyWord", mBean.data.wpName);
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/qryWpShops", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {

                try {
                    Log.e(TAG, "qryWpShops: " + response);
                    Gson gson = new Gson();
                    // A malformed body or a null result makes the lines below throw inside the
                    // try, so the user sees the generic network error.
                    WsInfoBean wsInfoBean = gson.fromJson(response, WsInfoBean.class);
                    // On code 0 the first shop in data is handed to the web page. An empty list
                    // throws inside the try and is reported as a request error.
                    if (wsInfoBean.code == 0) {
                        // The page address ends with the bean's wpId, e.g. wpId 42 gives
                        // ".../wjf_html/intro.html?id=42".
                        String shareUrl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/intro.html" + "?" + "id=" +  mBean.data.wpId;
                        WebViewEntity webViewEntity = new WebViewEntity();
                        webViewEntity.setUrl(shareUrl);
                        webViewEntity.setTitle(mBean.data.wpName);
                        webViewEntity.setMsb(wsInfoBean.data.get(0));
                        GoloIntentManager.startWsWebView(SharedServicesActivity.this, webViewEntity);
                        finish();
                    } else if (wsInfoBean.code == 1) {
                        showToast(wsInfoBean.busi_msg);
                    } else {
                        showToast(wsInfoBean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "qryWpShops failed", e);
                    showToast(getString(R.string.net_request_error));
                }
            }

            @Override
            public void myOnError(String message) {
                // Transport failures show the generic error; the screen stays open, so the user
                // can tap the button again.
                showToast(getString(R.string.net_request_error));
            }
        });
    }

}
