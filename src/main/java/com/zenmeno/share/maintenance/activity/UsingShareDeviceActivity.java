/*
 * Shows a shared device that is in use, with its running time and its charge so far. The device
 * and order come in as serialized intent extras. Each resume posts the device's iotSn to the
 * tool-list endpoint and keeps the matching entry whose state is 1 in deviceBean. setData then
 * fills the views from that entry, or from the intent's device if there is none. setData also
 * loads the "H:M:S" used time into three counters and starts timeRunnable, which ticks once a
 * second on handler and adds one rule price at every whole and half hour. The end button asks for
 * confirmation, posts a stop request and closes the screen when the server answers with code 0.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.WsDeviceInfoBean;
import com.zenmeno.share.maintenance.bean.WsOrderInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 共享设备使用界面
 */
public class UsingShareDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UsingDeviceActivity";
    private TextView tvDeviceName, tvDeviceRemark, tvUseTime, tvUseAmount, tvUseRule;
    private Button btnEndUse;
    private ImageView ivDevicePic;
    /**
     * device is the fixed copy from the intent, and getDeviceInfo and showStopDialog dereference
     * it. deviceBean stays null until a server entry with the same iotSn and state 1 is found, and
     * setData prefers it when it is set.
     */
    private WsDeviceInfoBean.DeviceBean device, deviceBean;
    private WsOrderInfo order;
    private MyDialog dialogStop;
    /**
     * Holds the fee rule description with its last six characters cut off, so it parses as a
     * double only if the description is a number followed by exactly six characters of other text.
     */
    private String rulePrice = "";
    /**
     * Running charge shown in tvUseAmount; setData sets it and timeRunnable raises it by one
     * rulePrice per half hour.
     */
    private double priceTotal = 0;
    /**
     * Set to true in onResume and false in onDestroy; timeRunnable posts its next tick only while
     * this is true.
     */
    private boolean isUsingTimer = false;//是否正在计时
    private String curTime = "";
    /**
     * Clock counters read from the server's used time and advanced by timeRunnable; seconds and
     * minutes stay in 0..59, hours are unbounded.
     */
    private int hTime = 0, mTime = 0, sTime = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * ticks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The intent must carry a non-null "device", because every server request and the stop dialog
     * use it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_device);
        initView(this, "设备使用服务", false);
        Intent intent = getIntent();
        device = (WsDeviceInfoBean.DeviceBean) intent.getSerializableExtra("device");
        order = (WsOrderInfo) intent.getSerializableExtra("order");
        init();
    }

    /**
     * The timer does not restart here; it only restarts once the device-info response reaches
     * setData.
     */
    @Override
    protected void onResume() {
        // The counters are zeroed here only while no timer runs yet, because setData reloads them
        // from the server's used time. The charge is rebuilt from custFee in the same way.
        isUsingTimer = true;
        if (deviceBean == null) {
            priceTotal = 0;
            curTime = "";
            hTime = 0;
            mTime = 0;
            sTime = 0;
        }
        //已恢复 获取设备信息
        getDeviceInfo();
        super.onResume();
    }

    /**
     * Pending ticks are removed before the references are cleared, so the self-reposting runnable
     * stops.
     */
    @Override
    protected void onDestroy() {
        priceTotal = 0;
        isUsingTimer = false;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        if (handler != null) {
            handler.removeCallbacks(timeRunnable);
            handler = null;
        }
        if (timeRunnable != null) {
            timeRunnable = null;
        }
        super.onDestroy();
    }

    /**
     * Must run before any setData call, because setData writes to these views.
     */
    private void init() {
        ivDevicePic = (ImageView) findViewById(R.id.iv_device_icon);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        tvDeviceRemark = (TextView) findViewById(R.id.tv_device_remark);
        tvUseTime = (TextView) findViewById(R.id.tv_using_time);
        tvUseAmount = (TextView) findViewById(R.id.tv_using_amount);
        btnEndUse = (Button) findViewById(R.id.btn_ending_use_device);
        tvUseRule = (TextView) findViewById(R.id.tv_device_use_rule_1);
        btnEndUse.setOnClickListener(this);
    }

    /**
     * Takes one of two paths: with a server entry it fills the views, rebuilds the charge and
     * restarts the clock; with only the intent device it fills the views and leaves the clock
     * stopped.
     */
    private void setData() {
        if (deviceBean != null) {
            showDeviceImg(deviceBean.getDeviceUrl());
            tvDeviceName.setText(deviceBean.getToolName());//设备型号
            tvDeviceRemark.setText(deviceBean.getToolRemark());//设备说明
            tvUseTime.setText(deviceBean.getUsedTime());//当前使用时间
            // substring throws if the description is shorter than six characters, and parseDouble
            // later throws if what remains is not numeric.
            rulePrice = deviceBean.getFeeRuleDesc().substring(0, deviceBean.getFeeRuleDesc().toString().length() - 6);
            // A nonzero custFee from the server is used as is; when it is zero, the charge starts
            // at one rule price, so custFee 0 and rulePrice "5" give 5.0.
            if (deviceBean.getCustFee() != 0.0) {
                priceTotal = deviceBean.getCustFee();//当前收费
            } else {
                priceTotal = deviceBean.getCustFee() + Double.parseDouble(rulePrice);
            }
            tvUseAmount.setText(priceTotal + "");
            tvUseRule.setText("1.本设备收费为" + deviceBean.getFeeRuleDesc() + "；\n" +
                    "2.不足半小时按半小时算；\n" +
                    "3.超过半小时不足一小时按一小时算。");
            //初始化计时器
            curTime = deviceBean.getUsedTime();
            // The used time must have at least three colon-separated parts; "01:05:30" gives hTime
            // 1, mTime 5 and sTime 30, with a single leading zero stripped before parsing.
            String[] t = curTime.split(":");
            String hTime_t = t[0];
            String mTime_t = t[1];
            String sTime_t = t[2];
            if (hTime_t.startsWith("0")) {
                hTime = Integer.valueOf(hTime_t.substring(1));
            } else {
                hTime = Integer.valueOf(hTime_t);
            }
            if (mTime_t.startsWith("0")) {
                mTime = Integer.valueOf(mTime_t.substring(1));
            } else {
                mTime = Integer.valueOf(mTime_t);
            }
            if (sTime_t.startsWith("0")) {
                sTime = Integer.valueOf(sTime_t.substring(1));
            } else {
                sTime = Integer.valueOf(sTime_t);
            }
            // 避免重复恢复界面时启动多个计时
            if (handler != null) {
                handler.removeCallbacks(timeRunnable);
            }
            // Calling run() directly advances the clock by one second at once and, while
            // isUsingTimer holds, schedules the following tick.
            if (timeRunnable != null) {
                timeRunnable.run();
            }
        } else if (device != null) {
            tvDeviceName.setText(device.getToolName());//设备型号
            tvDeviceRemark.setText(device.getToolRemark());//设备说明
            tvUseTime.setText(device.getUsedTime());//当前使用时间
            rulePrice = device.getFeeRuleDesc().substring(0, device.getFeeRuleDesc().toString().length() - 6);
            priceTotal = device.getCustFee();//当前收费
            tvUseAmount.setText(priceTotal + "");
            tvUseRule.setText("1.本设备收费为" + device.getFeeRuleDesc() + "；\n" +
                    "2.不足半小时按半小时算；\n" +
                    "3.超过半小时不足一小时按一小时算。");
            showDeviceImg(device.getDeviceUrl());
        }
    }

    /***
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // When no user is logged in, the login screen opens and no request is sent.
        Map<String, String> params = new HashMap<>();
        params.put("iotSn", device.getIotSn());
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/qry_ws_tool_list", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    // A deviceBean from an earlier resume is kept when this response has no
                    // matching entry, because the field is only ever overwritten.
                    WsDeviceInfoBean bean = new Gson().fromJson(response, WsDeviceInfoBean.class);
                    if (bean.getCode() == 0) {//请求成功
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                if (device.getIotSn().equals(bean.getData().get(i).getIotSn()) && bean.getData().get(i).getState() == 1) {
                                    deviceBean = bean.getData().get(i);
                                    break;
                                }
                            }
                        }
                    } else if (bean.getCode() == 1) {//业务请求失败
                        showToast(bean.getBusi_msg());
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(UsingShareDeviceActivity.this);
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the views are refreshed even after a parse failure,
                    // falling back to the intent device when deviceBean is still null.
                    setData();
                }
            }

            @Override
            public void myOnError(String error) {
                // On a network error setData is not called, so the views and the clock keep their
                // current state.
                showToast("网络请求异常");
            }
        });
    }

    /**
     * Identifies the device by tool id, not by iotSn; finishing on success triggers onDestroy,
     * which stops the clock.
     */
    private void stopUseDevice(int tool_id) {
        Map<String, String> params = new HashMap<>();
        params.put("tl_id", Integer.toString(tool_id));
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/stop_tool_use", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 1 carries a business message in busi_msg, and any other code shows msg.
                    if ("0".equals(object.getString("code"))) {//请求成功
                        showToast("设备已停止");
                        finish();
                    } else if ("1".equals(object.getString("code"))) {//业务请求失败
                        showToast(object.getString("busi_msg"));
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast("网络请求异常");
            }
        });
    }

    @Override
    protected void scanDevice() {
        super.scanDevice();
        Bundle bundle = new Bundle();
        bundle.putString("target", "useDevice");
        bundle.putSerializable("order", order);
        showActivity(context, ZXingScannerActivity.class, bundle);
        finish();
    }

    /***
     * 控制设备
     */
    @Override
    protected void deviceControl() {
        // Hands the order to the device-control screen and closes this one.
        super.deviceControl();
        Intent intent = new Intent(context, DeviceControlActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        finish();
    }

    /**
     * One tick: seconds roll from 59 to 0 and carry into minutes, and minutes roll from 59 to 0
     * and carry into hours, so 00:59:59 becomes 01:00:00.
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            if (sTime >= 59) {
                if (mTime >= 59) {
                    hTime++;
                    mTime = 0;
                } else {
                    mTime++;
                }
                sTime = 0;
            } else {
                sTime++;
            }
            // Values under 10 get a leading zero, and hours above 99 print all their digits.
            if (hTime > 9)
                curTime = Integer.toString(hTime);
            else
                curTime = "0" + Integer.toString(hTime);

            if (mTime > 9)
                curTime += ":" + Integer.toString(mTime);
            else
                curTime += ":0" + Integer.toString(mTime);

            if (sTime > 9)
                curTime += ":" + Integer.toString(sTime);
            else
                curTime += ":0" + Integer.toString(sTime);

            tvUseTime.setText(curTime);
            // Bills one rule price at each whole and half hour; with rulePrice 5 and a charge of
            // 5.0, the tick from 00:29:59 to 00:30:00 raises it to 10.0.
            if ((mTime == 0 || mTime == 30) && sTime == 0) {
                Log.d(TAG, "priceTotal: " + priceTotal + "元");
                priceTotal += Double.parseDouble(rulePrice);
                tvUseAmount.setText(priceTotal + "");
            }
            if (isUsingTimer) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * An empty or null URL leaves the image view as it is; otherwise the default device icon is
     * shown while loading and on failure.
     */
    private void showDeviceImg(String deviceUrl) {
        if (!TextUtils.isEmpty(deviceUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)
                    .showImageForEmptyUri(R.drawable.ic_default_device)
                    .showImageOnFail(R.drawable.ic_default_device)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(deviceUrl, ivDevicePic, options);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ending_use_device://结束使用
                showStopDialog();

                break;
        }
    }

    /**
     * The dialog is created once and reused; its text and listeners are set again on each call.
     */
    private void showStopDialog() {
        if (dialogStop == null) {
            dialogStop = new MyDialog(this, false);
        }
        dialogStop.setTitle(R.string.tip_text);
        dialogStop.setMessage("确定结束" + device.getToolName() + "的使用？");
        dialogStop.setCancelButton(R.string.gre_cancel);
        dialogStop.setSubmitButton("结束");

        dialogStop.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the device by the intent device's tool id before dismissing the dialog.
                stopUseDevice(device.getToolId());
                dialogStop.dismiss();
            }
        });
        dialogStop.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only if the dialog is showing.
                if (dialogStop.isShow())
                    dialogStop.dismiss();
            }
        });
        dialogStop.show();
    }

}
