/*
 * Shows the workshop tool that matches a scanned code and lets the logged-in mechanic start it.
 * Each onResume posts the code to the tool-list service. The reply callback stores the first idle
 * matching entry in device, and setData then either fills the screen from it or closes the screen
 * when the tool is busy or unknown. The use button confirms the fee in a dialog and posts a start
 * request. A busi_code 1004060 reply leads through a second dialog to a popup that checks a
 * management code before the certification screen opens. toolCode and appointState come from the
 * launching intent and are passed on to later screens.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 使用设备界面
 */
public class UseDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UseDeviceActivity";
    /**
     * Tool list from the last reply whose code was 0. Later non-zero replies do not clear it, so
     * setData may still read an older list.
     */
    private List<WsDeviceInfoBean.DeviceBean> devices;
    private WsDeviceInfoBean deviceInfo = new WsDeviceInfoBean();
    /**
     * Idle entry (state 0) whose iotSn equals toolCode, or null when there is none. getDeviceInfo
     * clears it before each parse, and both the use button and the start flow act only through it.
     */
    private WsDeviceInfoBean.DeviceBean device;
    private ImageView iv_device_icon;
    private TextView tv_device_name, tv_device_remark, tv_device_use_rule, tv_device_breakdown_desc;
    private Button btn_use_device;
    /**
     * Scanned code read from the extras. It is sent as the iotSn request value and is also used to
     * match entries in the reply.
     */
    private String toolCode;
    /**
     * Read from the extras and handed on unchanged to the scanner, device-control and using-device
     * screens.
     */
    private UserAppointStateBean appointState; //预约状态
    /**
     * Each dialog is created once and reused, and its listeners are set again every time it is
     * shown.
     */
    private MyDialog dialogStart, dialogDevice;
    private LinearLayout llPlay;
    private TextView tvPlay;
    /**
     * 验证密码弹窗
     */
    private PopupWindow window;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_device);
        initView(this, "设备使用服务", true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            toolCode = bundle.getString("toolCode");
            appointState = (UserAppointStateBean) bundle.getSerializable("appointState");
        }

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the tool's state after the user returns from login,
        // certification or other screens. If the tool has become busy in the meantime, this can
        // close the screen.
        getDeviceInfo();
    }

    private void init() {
        tv_device_breakdown_desc = (TextView) findViewById(R.id.tv_device_breakdown_desc);

        tv_device_name = (TextView) findViewById(R.id.tv_device_name);

        tv_device_remark = (TextView) findViewById(R.id.tv_device_remark);

        tv_device_use_rule = (TextView) findViewById(R.id.tv_device_use_rule);

        iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);

        btn_use_device = (Button) findViewById(R.id.btn_use_device);

        llPlay = (LinearLayout) findViewById(R.id.ll_play_video);
        tvPlay = (TextView) findViewById(R.id.tv_play_video);
        // Underlines the play-video label so it reads as a link. Anti-aliasing smooths the
        // underlined text.
        tvPlay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPlay.getPaint().setAntiAlias(true);

        btn_use_device.setOnClickListener(this);

        llPlay.setOnClickListener(this);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // The progress dialog is shown before the login check, so the early return below has to
        // dismiss it itself.
        GoloProgressDialog.showProgressDialog(context, "正在加载...");
        Map<String, String> map = new HashMap<>();
        map.put("iotSn", toolCode);//二维码
        // Without a logged-in user no request is sent and the login screen opens while this screen
        // stays in place. The next onResume then retries the load.
        if (MyApplication.user == null) {
            GoloProgressDialog.dismissProgressDialog(context);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        map.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/qry_ws_tool_list", map, true, new MyStringCallback() {

            @Override
            public void myResponse(final String response) {
                GoloProgressDialog.dismissProgressDialog(context);
                Log.e(TAG, "myResponse: " + response);
                try {
                    Gson gson = new Gson();
                    // Cleared first, so a failed parse or a reply with no idle match leaves no
                    // tool from an earlier load.
                    device = null;
                    deviceInfo = gson.fromJson(response, WsDeviceInfoBean.class);
                    // Only code 0 replaces devices. Code 1 and every other code just show
                    // busi_msg.
                    if (deviceInfo.getCode() == 0) {
                        devices = deviceInfo.getData();
                        if (devices != null && devices.size() > 0) {
                            for (int i = 0; i < devices.size(); i++) {
                                // 状态0：设备空闲
                                if (toolCode.equals(devices.get(i).getIotSn())
                                        && devices.get(i).getState() == 0) {
                                    device = devices.get(i);
                                    // The loop stops at the first idle match. For example, with
                                    // entries [{iotSn A, state 1}, {iotSn A, state 0}] and
                                    // toolCode A, the second entry is chosen. The return still
                                    // runs the finally block, so setData is reached.
                                    return;
                                }
                            }
                        }
                    } else if (deviceInfo.getCode() == 1) {
                        showToast(deviceInfo.getBusi_msg());
                    } else {
                        showToast(deviceInfo.getBusi_msg());
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(UseDeviceActivity.this);
                    Log.e(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs after a match, no match, a non-zero code or a thrown exception alike,
                    // so the screen reacts to every reply that reaches this callback.
                    setData();
                }

            }

            @Override
            public void myOnError(String msg) {
                // A network failure leaves device and the views as they were, because setData is
                // not called on this path.
                GoloProgressDialog.dismissProgressDialog(context);
                showToast("网络请求异常");
            }
        });
    }


    /**
     * Applies the outcome of the last load. When device is set, both branches fill the same
     * fields, and only the branch with an empty fee description adds a toast. When device is null,
     * the screen closes if a matching entry is in use (state 1) or if the list is null or empty.
     */
    private void setData() {
        try {
            if (device != null) {
                if (!TextUtils.isEmpty(device.getFeeRuleDesc())) {
                    tv_device_name.setText(device.getToolName());
                    tv_device_remark.setText(device.getToolRemark());
                    tv_device_breakdown_desc.setVisibility(View.GONE);
                    // Builds the fee text from the server's fee description followed by the
                    // half-hour rounding rules. For example, 20 minutes bills as half an hour and
                    // 40 minutes bills as one hour.
                    tv_device_use_rule.setText("1.本设备收费为" + device.getFeeRuleDesc() + "；\n"
                            + "2.不足半小时按半小时算；\n"
                            + "3.超过半小时不足一小时按一小时算。");
                    showDeviceImg(device.getDeviceUrl());
                    // The video link row is shown only when the tool has a video URL.
                    if (!TextUtils.isEmpty(device.getVideoUrl())) {
                        llPlay.setVisibility(View.VISIBLE);
                    } else {
                        llPlay.setVisibility(View.GONE);
                    }
                } else {
                    showToast("未获取到设备信息，或设备不存在");
                    tv_device_name.setText(device.getToolName());
                    tv_device_remark.setText(device.getToolRemark());
                    tv_device_breakdown_desc.setVisibility(View.GONE);
                    tv_device_use_rule.setText("1.本设备收费为" + device.getFeeRuleDesc() + "；\n"
                            + "2.不足半小时按半小时算；\n"
                            + "3.超过半小时不足一小时按一小时算。");
                    showDeviceImg(device.getDeviceUrl());
                    if (!TextUtils.isEmpty(device.getVideoUrl())) {
                        llPlay.setVisibility(View.VISIBLE);
                    } else {
                        llPlay.setVisibility(View.GONE);
                    }
                }
            } else {
                // If the list is non-empty but holds no matching entry in state 1, the code falls
                // through without a toast and leaves the screen open with its fields unchanged.
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        // 状态1：设备使用中
                        if (toolCode.equals(devices.get(i).getIotSn())
                                && devices.get(i).getState() == 1) {
                            showToast("设备已正在使用");
                            finish();
                            return;
                        }
                    }
                } else {
                    // A null or empty list, including the first load after a non-zero code, is
                    // reported as a QR code from another workstation, and the screen closes.
                    showToast("非本工位设备二维码");
                    finish();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "myResponse: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取视频缩略图
     */
    private Bitmap createVideoThumbnail(String uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                retriever.setDataSource(uri, new HashMap());
            else
                retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_use_device:
                // The button does nothing until a load has found an idle tool.
                if (device != null) {
                    showStartDialog(device);
                }
                break;
            case R.id.ll_play_video:
                // Both branches open the video URL with ACTION_VIEW, so the html ending does not
                // change the outcome. The system picks the app that handles the URL.
                if (device.getVideoUrl().endsWith("html")) {
                    Intent videoIntent = new Intent();
                    videoIntent.setData(Uri.parse(device.getVideoUrl()));
                    videoIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(videoIntent);
                } else {
                    Intent videoIntent = new Intent();
                    videoIntent.setData(Uri.parse(device.getVideoUrl()));
                    videoIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(videoIntent);
                }
                break;
        }
    }

    /**
     * Opens the scanner with target and from both set to useDevice, passes appointState along, and
     * closes this screen.
     */
    @Override
    protected void scanDevice() {
        super.scanDevice();
        Bundle bundle = new Bundle();
        bundle.putString("target", "useDevice");
        bundle.putSerializable("appointState", appointState);
        bundle.putString("from", "useDevice");
        showActivity(context, ZXingScannerActivity.class, bundle);
        finish();
    }

    /**
     * Opens the device-control screen with the same appointState and closes this one.
     */
    @Override
    protected void deviceControl() {
        super.deviceControl();
        Intent intent = new Intent(context, DeviceControlActivity.class);
        intent.putExtra("appointState", appointState);
        startActivity(intent);
        finish();
    }

    /**
     * 启动设备
     *
     */
    private void startDevice(int toolId) {
        Map<String, String> map = new HashMap<>();
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        map.put("mechanicCode", MyApplication.user.getUser_id());
        // The tool id is sent as text; for example, id 12 becomes "12".
        map.put("tl_id", Integer.toString(toolId));
        HttpRequest.post(this, "repair/appointment_work_shop/start_tool_use", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns a numeric code into text, so a JSON 0 and a JSON "0" both
                    // match here.
                    if ("0".equals(jsonObject.getString("code"))) {
                        showToast("设备已启动");
                        //跳转到正在使用设备页面
                        Intent intent = new Intent(UseDeviceActivity.this, UsingDeviceActivity.class);
                        // The tool shown here and appointState go to the using-device screen, and
                        // this screen is finished.
                        intent.putExtra("device", device);
                        intent.putExtra("appointState", appointState);
                        startActivity(intent);
                        finish();
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        // busi_code 1004060 opens the certification prompt instead of a toast, and
                        // any other code-1 reply shows busi_msg. A reply without busi_code throws,
                        // and the catch below absorbs it.
                        if (jsonObject.getString("busi_code").equals("1004060")) {
                            showDeviceCertification();
                        } else {
                            showToast(jsonObject.getString("busi_msg"));
                        }
                    } else {
                        showToast(jsonObject.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String msg) {
                Log.d(TAG, "myOnError: " + msg);
                showToast("网络请求异常");
            }
        });
    }

    /**
     * 验证管理识别码是否正确
     */
    private void checkPassword(String password) {
        Map<String, String> map = new HashMap<>();
        MyApplication.getInstance();
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("password", password);
        HttpRequest.post(this, "repair/uploadDeviceVideo/checkPassword", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "checkPassword: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the popup closes and the certification screen opens on top. This
                    // screen stays in the stack, so its onResume reloads the tool when the user
                    // comes back.
                    if ("0".equals(jsonObject.getString("code"))) {
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        Intent intent = new Intent(context, DeviceCertificationActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        showToast(jsonObject.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String msg) {
                showToast("网络请求异常");
            }
        });
    }

    /**
     * Asks for confirmation using the tool's name and fee. The listeners are rebound on each call,
     * so OK starts the tool that was passed in, by its tool id.
     */
    private void showStartDialog(final WsDeviceInfoBean.DeviceBean device) {
        if (dialogStart == null) {
            dialogStart = new MyDialog(this, false);
        }
        dialogStart.setTitle(R.string.tip_text);
        dialogStart.setMessage("确定开始使用" + device.getToolName() + "？价格为" + device.getFeeRuleDesc() + ",请知悉！");
        dialogStart.setCancelButton(R.string.gre_cancel);
        dialogStart.setSubmitButton(R.string.confirm);
        //确定
        dialogStart.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start request is sent before the dialog closes, and its reply arrives later
                // in startDevice's callback.
                startDevice(device.getToolId());
                dialogStart.dismiss();
            }
        });
        //取消
        dialogStart.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogStart.isShow()) {
                    dialogStart.dismiss();
                }
            }
        });
        dialogStart.show();
    }

    /**
     * Shown when a start request is refused with busi_code 1004060. Confirming opens the
     * management-code popup.
     */
    private void showDeviceCertification() {
        if (dialogDevice == null) {
            dialogDevice = new MyDialog(this, false);
        }
        dialogDevice.setTitle(R.string.tip_text);
        dialogDevice.setMessage(R.string.tip_device_certification);
        dialogDevice.setCancelButton(R.string.gre_cancel);
        dialogDevice.setSubmitButton(R.string.confirm_now_certification);
        //确定
        dialogDevice.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceCertificationCode();
                dialogDevice.dismiss();
            }
        });
        //取消
        dialogDevice.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDevice.isShow()) {
                    dialogDevice.dismiss();
                }
            }
        });
        dialogDevice.show();
    }

    private void showDeviceCertificationCode() {
        // 管理识别码输入弹出框
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_device_certification_code, null);
        // The popup is created once, and later calls swap in a freshly inflated view, so the input
        // field and its listeners are new each time.
        if (window == null) {
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setContentView(view);
        }
        // Focusable lets the field receive keyboard input. The ColorDrawable draws a translucent
        // dark layer across the full-screen popup.
        window.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(cd);
        window.setOutsideTouchable(true);
        // The use button only supplies a window token. Gravity.CENTER with zero offsets places the
        // popup relative to the whole window.
        window.showAtLocation((View) findViewById(R.id.btn_use_device), Gravity.CENTER, 0, 0);
        // Touches that reach the root view, meaning those no child such as the field or the
        // buttons handles, close the popup. Returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });
        final EditText etDevicePassword = (EditText) view.findViewById(R.id.et_device_certification_code);
        etDevicePassword.setText("");
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etDevicePassword.setText("");
                window.dismiss();
            }
        });
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so a code made only of spaces counts as empty and is rejected
                // before any request is sent.
                String password = etDevicePassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入管理识别码");
                } else {
                    //验证
                    etDevicePassword.setText("");
                    // The field is cleared before the check runs. The popup stays open until
                    // checkPassword succeeds, so the user can re-enter a wrong code.
                    checkPassword(password);
                }
            }
        });
    }

    /**
     * With an empty URL nothing is loaded and the image view keeps whatever it showed before.
     * Otherwise the default device picture appears while loading, for empty URIs and on failure,
     * and the loaded image is cached in memory and on disk.
     */
    private void showDeviceImg(String imgStr) {
        if (!TextUtils.isEmpty(imgStr)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)//加载时显示图片
                    .showImageForEmptyUri(R.drawable.ic_default_device)
                    .showImageOnFail(R.drawable.ic_default_device)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(imgStr, iv_device_icon, options);
        }
    }
}
