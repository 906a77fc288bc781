/*
 * Shows the shared device the user is currently using, starts its use and lets the user end it,
 * with the remaining time counting down on screen. The device arrives either as a serialized
 * ShareDeviceBean in the intent extras or as a bare device number, which is first fetched from the
 * server; both paths end in setData, which fills the screen and may start use. The start, stop and
 * fetch requests all post iotSn plus mechanicCode and read the reply with Gson: code 0 is success,
 * 1 shows a business message, and any other code shows the generic msg. The countdown is stopped
 * in onDestroy.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前正在使用的共享设备信息
 */
public class ShareDeviceUseInfoActivity extends BaseActivity{

    /**
     * Holds the bean from the intent, or the one parsed from the fetch reply, which replaces it.
     */
    private ShareDeviceBean shareDeviceBean;
    private TextView tv_device_name;
    private CountdownView tvCountDownView;
    private ImageView iv_device_icon;
    /**
     * Set from the bean's IotSn or from the "shareDeviceNo" extra, whichever path onCreate takes.
     */
    private String shareDeviceNo;
    private TextView fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_use_info);
        Bundle bundle = getIntent().getExtras();
        initView(this, R.string.device_use_service);
        // init() must run before setData, because setData writes to the views that init() looks
        // up.
        init();
        // The full bean wins: the device number extra is read only when no "shareDeviceBean" key
        // is present.
        if (bundle.containsKey("shareDeviceBean")){
            shareDeviceBean = (ShareDeviceBean) bundle.getSerializable("shareDeviceBean");
            if (shareDeviceBean != null) {
                shareDeviceNo = shareDeviceBean.getData().getIotSn();
                setData(shareDeviceBean);
            }
        } else if (bundle.containsKey("shareDeviceNo")) {
            shareDeviceNo = bundle.getString("shareDeviceNo");
            // Only the number is known, so the device data is loaded first and setData runs from
            // the reply.
            getDeviceInfo(shareDeviceNo);
        }
    }


    /**
     * Expects getData() to be non-null; a null bean is ignored. It runs once per screen entry, on
     * either path.
     */
    private void setData(final ShareDeviceBean shareDeviceBean) {
        if (shareDeviceBean == null){
            return;
        }
        //有效设备
        if (shareDeviceBean.getData().getIsValid() == 1){
            startDevice(shareDeviceBean.getData().getIotSn());
        }
        // The listener captures the bean passed in, so ending use targets that bean's IotSn.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束设备使用
                stopDevice(shareDeviceBean.getData().getIotSn());
            }
        });
        tv_device_name.setText(shareDeviceBean.getData().getToolName());
        //图片
        ImageLoader.getInstance().displayImage(shareDeviceBean.getData().getDeviceUrl(),
                iv_device_icon);
        //结束时间
        long endTime = DateUtil.dateToMillis(shareDeviceBean.getData().getEndTime(),
                "yyyy-MM-dd HH:mm:ss");
        //当前时间
        long currTime = DateUtil.dateToMillis(shareDeviceBean.getCurrTime(),
                "yyyy-MM-dd HH:mm:ss");
        //倒计时
        long countdownTime = endTime - currTime;
        // 24*60*60*1000 = 86,400,000 ms is one day. For example, 30 hours left is 108,000,000 ms,
        // so the day field is shown; 20 hours is 72,000,000 ms, so it is hidden.
        if (countdownTime < (24 * 60 * 60 * 1000)) {
            tvCountDownView.customTimeShow(false, true, true,
                    true, false);
        } else {
            tvCountDownView.customTimeShow(true, true, true,
                    true, false);
        }
        tvCountDownView.start(countdownTime);
        // Re-checks every 1000 ms, so the day field disappears as soon as the remaining time drops
        // under one day while counting down.
        tvCountDownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                Log.i(TAG, "onINterval, remainTime=" + remainTime);
                if (remainTime < (24*60*60*1000)) {
                    cv.customTimeShow(false, true, true,
                            true, false);
                } else {
                    cv.customTimeShow(true, true, true,
                            true, false);
                }
            }
        });
        // When the time runs out, the screen thanks the user and closes itself.
        tvCountDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                showToast(R.string.finish_thanks_for_using);
                finish();
            }
        });
    }


    /**
     * Looks up the views in the layout set in onCreate, so it must be called after setContentView.
     */
    private void init() {
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tvCountDownView = (CountdownView) findViewById(R.id.tv_end_time);
        iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
        fab = (TextView) findViewById(R.id.fab);
    }


    /**
     * 根据设备编号获取设备信息
     * @param iotSn
     */
    private void getDeviceInfo(String iotSn) {
        // The dialog is dismissed in the reply and error callbacks; a reply arriving while the
        // activity is finishing returns before any UI work.
        GoloProgressDialog.showProgressDialog(this, "正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("iotSn", iotSn);
        params.put("mechanicCode", MyApplication.getUserId_2());
        HttpRequest.post(this, "repair/shareTool/getTool",
                params, true, new MyStringCallback() {
                    @Override
                    public void myResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        Log.e(TAG, "myResponse: " + response);
                        try {
                            Gson gson = new Gson();
                            // Stored in the field, so later start and stop calls use the fetched
                            // data.
                            shareDeviceBean = gson.fromJson(response, ShareDeviceBean.class);
                            // Success with null data shows nothing further; code 1 uses busi_msg
                            // and other codes use msg.
                            if (shareDeviceBean.getCode() == 0) {
                                if (shareDeviceBean.getData() != null) {
                                    setData(shareDeviceBean);
                                }
                            } else if (shareDeviceBean.getCode() == 1) {
                                showToast(shareDeviceBean.getBusi_msg());
                            } else {
                                showToast(shareDeviceBean.getMsg());
                            }
                        } catch (Exception e){
                            GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                            Log.d(TAG, "myResponse: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void myOnError(String errorMsg) {
                        Log.d(TAG, "myOnError: " + errorMsg);
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        showToast(getString(R.string.net_request_error));
                    }
                });
    }

    /**
     * 停止设备使用(收工)
     * @param iotSn
     */
    private void stopDevice(String iotSn) {
        GoloProgressDialog.showProgressDialog(this, "正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("iotSn", iotSn);
        params.put("mechanicCode", MyApplication.getUserId_2());
        HttpRequest.post(this, "repair/shareTool/start_tool_stop",
                params, true, new MyStringCallback() {
                    @Override
                    public void myResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        Log.e(TAG, "myResponse: " + response);
                        try {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                            // Ending use succeeds only on code 0, which confirms with a toast and
                            // closes the screen; failures leave it open.
                            if (baseBean.getCode() == 0) {
                                showToast(R.string.device_stopped);
                                finish();
                            } else if (baseBean.getCode() == 1) {
                                showToast(baseBean.getBusi_msg());
                            } else {
                                showToast(baseBean.getMsg());
                            }
                        } catch (Exception e){
                            GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                            Log.d(TAG, "myResponse: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void myOnError(String errorMsg) {
                        Log.d(TAG, "myOnError: " + errorMsg);
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        showToast(getString(R.string.net_request_error));
                    }
                });
    }

    /**
     * 启动设备使用(开工)
     * @param iotSn
     */
    private void startDevice(String iotSn) {
        GoloProgressDialog.showProgressDialog(this, "正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("iotSn", iotSn);
        params.put("mechanicCode", MyApplication.getUserId_2());
        HttpRequest.post(this, "repair/shareTool/start_tool_use",
                params, true, new MyStringCallback() {
                    @Override
                    public void myResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        Log.e(TAG, "myResponse: " + response);
                        try {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                            // On success the screen stays open and the countdown keeps running.
                            if (baseBean.getCode() == 0) {
                                showToast(R.string.device_started);
                            } else if (baseBean.getCode() == 1) {
                                // Start failures with code 1 go through showError, so known
                                // business codes get localized text.
                                showError(baseBean.getBusi_code(), baseBean.getBusi_msg());
                            } else {
                                showToast(baseBean.getMsg());
                            }
                        } catch (Exception e){
                            GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                            Log.d(TAG, "myResponse: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void myOnError(String errorMsg) {
                        Log.d(TAG, "myOnError: " + errorMsg);
                        GoloProgressDialog.dismissProgressDialog(ShareDeviceUseInfoActivity.this);
                        showToast(getString(R.string.net_request_error));
                    }
                });
    }

    /**
     * 显示错误码信息
     * @param code
     */
    private void showError(int code, String msg) {
        // Three specific business codes map to local string resources; any other code falls back
        // to the server's message.
        switch (code){
            case 3000009:
                showToast(R.string.share_device_unpay);
                break;
            case 1004042:
                showToast(R.string.error_code_1004042);
                break;
            case 1004046:
                showToast(R.string.error_code_1004046);
                break;
            default:
                showToast(msg);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown keeps its interval and end listeners from firing after the
        // activity is destroyed, since the end listener would toast and call finish.
        if (tvCountDownView != null) {
            tvCountDownView.stop();
        }
    }
}
