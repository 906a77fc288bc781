/*
 * Shows a device that is in use, with a running elapsed-time clock and a running charge, and lets
 * the user end the use. onCreate reads the device and appointment state from the launching intent
 * and binds the views. Each onResume resets the counters and requests the workshop tool list; the
 * response picks the matching in-use entry into deviceBean, and setData then fills the views and
 * seeds the clock. A Handler ticks once a second and adds one rule price at each whole or half
 * hour while isUsingTimer is true. onStop and onDestroy clear the counters and any queued tick.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.WsDeviceInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 设备使用
 */

public class UsingDeviceActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "UsingDeviceActivity";
    private ImageView ivDevicePic;
    private TextView tvDeviceName;
    private TextView tvDeviceRemark;
    private TextView tvUseTime;
    private TextView tvUseAmount;
    private Button btnEndUse;
    private MyDialog dialogStop;
    /**
     * Device passed in by the launching intent; its iotSn keys the server lookup and its tool id
     * is sent when stopping.
     */
    private WsDeviceInfoBean.DeviceBean device;
    private UserAppointStateBean appointState;


    private TextView tvUseRule;

    /**
     * Matching server entry (same iotSn, state 1) from the latest response; while null, setData
     * shows the intent device and starts no clock.
     */
    private WsDeviceInfoBean.DeviceBean deviceBean;

    /**
     * Fee rule description with its last six characters cut off, parsed as a double each time a
     * period is billed.
     */
    private String rulePrice = "";
    private double priceTotal = 0;

    /**
     * Set true in onResume and false in onStop/onDestroy; once false, a running tick does not post
     * the next one.
     */
    private boolean isUsingTimer = false;  // 计时器运行标识
    private String curTime = "";
    /**
     * Clock parts, seeded from the server's "HH:MM:SS" used time and advanced by the handler.
     */
    private int hTime = 0;
    private int mTime = 0;
    private int sTime = 0;
    /**
     * Always two decimals, e.g. 12.5 becomes "12.50" and 0.5 becomes ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_device);
        initView(UsingDeviceActivity.this, "设备使用服务", false);
        Intent intent = getIntent();
        // Must be present: getDeviceInfo and the stop dialog read it without a null check.
        device = (WsDeviceInfoBean.DeviceBean) intent.getSerializableExtra("device");
        appointState = (UserAppointStateBean) intent.getSerializableExtra("appointState");

        init();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "life: onResume");
        // Rebuilds the clock and amount from server values on every resume; the tick restarts only
        // once the response reaches setData.
        priceTotal = 0;
        isUsingTimer = true;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        getDeviceInfo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "life: onDestroy");
        priceTotal = 0;
        isUsingTimer = false;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        if (handler != null) {
            handler.removeMessages(TIMER);
            // Nulling the handler makes any late setData skip posting ticks after destroy.
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "life: onStop");
        priceTotal = 0;
        isUsingTimer = false;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        if (handler != null) {
            // The handler is kept so the reload in the next onResume can start the clock again.
            handler.removeMessages(TIMER);
        }
        super.onStop();
    }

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

    private void setData() {
        if (deviceBean != null) {
            showDeviceImg(deviceBean.getDeviceUrl());
            tvDeviceName.setText(deviceBean.getToolName());
            tvDeviceRemark.setText(deviceBean.getToolRemark());
            tvUseTime.setText(deviceBean.getUsedTime());
            // Needs a description at least six characters long, or substring throws; a
            // ten-character description keeps its first four characters.
            rulePrice = deviceBean.getFeeRuleDesc().substring(0, deviceBean.getFeeRuleDesc().toString().length() - 6);
            // A non-zero custFee is used as the running total; otherwise custFee is 0, so the
            // amount starts at one rule price, e.g. rule "5" gives 5.00.
            if (deviceBean.getCustFee() != 0) {
                priceTotal = deviceBean.getCustFee();
            } else {
                priceTotal = deviceBean.getCustFee() + Double.parseDouble(rulePrice);
            }
            tvUseAmount.setText(df.format(priceTotal) + "元");
            tvUseRule.setText("1.本设备收费为"+deviceBean.getFeeRuleDesc()+"；\n2.不足半小时按半小时算；" +
                    "\n3.超过半小时不足一小时按一小时算。");
            // Used time must have three colon-separated parts; one leading zero is stripped from
            // each before parsing, so "01:05:09" gives 1, 5 and 9, and "00" gives 0.
            curTime = deviceBean.getUsedTime();
            String[] ss = curTime.split(":");
            String sh = ss[0];
            String sm = ss[1];
            String ss2 = ss[2];
            if (sh.startsWith("0")) {
                hTime = Integer.valueOf(sh.substring(1));
            } else {
                hTime = Integer.valueOf(sh);
            }
            if (sm.startsWith("0")) {
                mTime = Integer.valueOf(sm.substring(1));
            } else {
                mTime = Integer.valueOf(sm);
            }
            if (ss2.startsWith("0")) {
                sTime = Integer.valueOf(ss2.substring(1));
            } else {
                sTime = Integer.valueOf(ss2);
            }
            if (handler != null) {
                // Clearing a queued tick first keeps repeated loads from running two clocks; the
                // first tick comes one second later.
                handler.removeMessages(TIMER);
                handler.sendEmptyMessageDelayed(TIMER, 1000);
            }
        } else if (device != null) {
            tvDeviceName.setText(device.getToolName());
            tvDeviceRemark.setText(device.getToolRemark());
            tvUseTime.setText(device.getUsedTime());
            rulePrice = device.getFeeRuleDesc().substring(0, device.getFeeRuleDesc().toString().length() - 6);
            priceTotal = device.getCustFee();
            tvUseAmount.setText(df.format(priceTotal) + "元");
            tvUseRule.setText("1.本设备收费为"+device.getFeeRuleDesc()+"；\n2.不足半小时按半小时算；" +
                    "\n3.超过半小时不足一小时按一小时算。");
            showDeviceImg(device.getDeviceUrl());
        }
    }

    private static final int TIMER = 100;
    /**
     * Each TIMER message advances the clock one second with carry, e.g. 00:59:59 becomes 01:00:00.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TIMER) {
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
                // Each part is zero-padded to two digits; hours above 99 print in full.
                if (hTime > 9) {
                    curTime = Integer.toString(hTime);
                } else {
                    curTime = "0" + Integer.toString(hTime);
                }
                if (mTime > 9) {
                    curTime += ":" + Integer.toString(mTime);
                } else {
                    curTime += ":0" + Integer.toString(mTime);
                }
                if (sTime > 9) {
                    curTime += ":" + Integer.toString(sTime);
                } else {
                    curTime += ":0" + Integer.toString(sTime);
                }
                tvUseTime.setText(curTime);
                // On reaching xx:00:00 or xx:30:00 one rule price is added, e.g. 5.00 plus rule 5
                // at 00:30:00 gives 10.00.
                if ((mTime == 0 || mTime == 30) && sTime == 0) {
                    Log.d(TAG, "priceTotal: " + priceTotal + "元");
                    priceTotal += Double.parseDouble(rulePrice);
                    tvUseAmount.setText(df.format(priceTotal) + "元");
                }
                if (isUsingTimer) {
                    handler.sendEmptyMessageDelayed(TIMER, 1000);
                }
            }
            // Returning false lets Handler.handleMessage run too after this callback.
            return false;
        }
    });

    /**
     * Without a logged-in user this opens the login screen and returns, so no data loads and no
     * clock starts.
     */
    private void getDeviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("iotSn", device.getIotSn());
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else {

            map.put("mechanicCode", MyApplication.user.getUser_id());
        }
        HttpRequest.post(this, "repair/appointment_work_shop/qry_ws_tool_list", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e(TAG, "getDeviceInfo : " + response);
                try {
                    // The finally block calls setData whether parsing succeeded, threw, or
                    // returned a non-zero code.
                    WsDeviceInfoBean deviceInfo = new Gson().fromJson(response, WsDeviceInfoBean.class);
                    if (deviceInfo.getCode() == 0) { // 判断状态码
                        if (deviceInfo.getData() != null && deviceInfo.getData().size() > 0) {
                            // The first entry with the same iotSn and state 1 wins; later entries
                            // are ignored.
                            for (int i = 0; i < deviceInfo.getData().size(); i++) {
                                if (device.getIotSn().equals(deviceInfo.getData().get(i).getIotSn())
                                        && deviceInfo.getData().get(i).getState() == 1) {
                                    deviceBean = deviceInfo.getData().get(i);
                                    break;
                                }
                            }
                        }
                    } else if (deviceInfo.getCode() == 1) {
                        showToast(deviceInfo.getBusi_msg());
                    } else {
                        showToast(deviceInfo.getMsg());
                    }
                } catch (Exception e) {
                    // Only the failure path dismisses the progress dialog here.
                    GoloProgressDialog.dismissProgressDialog(UsingDeviceActivity.this);
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // 刷新设备信息显示
                    setData();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast("网络请求异常");
            }
        });
    }

    /**
     * Asks the server to end the use of the given tool for the logged-in mechanic; like
     * getDeviceInfo, it redirects to login when no user is set.
     */
    private void stopUseDevice(int tl_id) {
        Map<String, String> map = new HashMap<>();
        map.put("tl_id", Integer.toString(tl_id));
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else {

            map.put("mechanicCode", MyApplication.user.getUser_id());
        }
        HttpRequest.post(this, "repair/appointment_work_shop/stop_tool_use", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString also turns a numeric code into text, so a numeric 0 matches "0";
                    // on success the screen closes.
                    if ("0".equals(json.getString("code"))) {
                        showToast("设备已停止");
                        finish();
                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                showToast("网络请求异常");
            }
        });
    }

    @Override
    protected void scanDevice() {
        super.scanDevice();
        Bundle bundle = new Bundle();
        bundle.putString("target", "useDevice");
        bundle.putSerializable("appointState", appointState);
        bundle.putString("from", "usingDevice");
        showActivity(context, ZXingScannerActivity.class, bundle);
        finish();
    }

    @Override
    protected void deviceControl() {
        super.deviceControl();
        Intent intent = new Intent(context, DeviceControlActivity.class);
        intent.putExtra("appointState", appointState);
        startActivity(intent);
        finish();
    }

    /**
     * 设备图片
     * @param deviceUrl
     */
    private void showDeviceImg(String deviceUrl) {
        // An empty URL leaves the image view as it is; otherwise the default device drawable shows
        // while loading and on failure, and the image is cached in memory and on disk.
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
            case R.id.btn_ending_use_device:
                showStopDialog();
                break;
            default:
                break;
        }
    }

    private void showStopDialog() {
        // Created once and reused; the texts and listeners are set again on each show.
        if (dialogStop == null) {
            dialogStop = new MyDialog(this, false);
        }
        dialogStop.setTitle(R.string.tip_text);
        dialogStop.setMessage("确定结束" + device.getToolName() + "的使用？");
        dialogStop.setCancelButton(R.string.gre_cancel);
        dialogStop.setSubmitButton("结束");
        dialogStop.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops by the intent device's tool id, not deviceBean's.
                stopUseDevice(device.getToolId());
                dialogStop.dismiss();
            }
        });
        dialogStop.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only if the dialog reports itself as showing.
                if (dialogStop.isShow())
                    dialogStop.dismiss();
            }
        });
        dialogStop.show();
    }
}
