/*
 * Runs a camera QR scanner and routes each decoded string by its content. handleDecode sends
 * serial_no codes to a share check, codes ending in the shared-device flag to a device details
 * request, codes ending in the device flag to a device lookup, and codes ending in the sign flag
 * to a check-in request. The camera and the decode handler are opened only once both the activity
 * is resumed and the preview surface exists, and both are released on pause or surface loss. After
 * a successful check-in, a delayed message shows a banner and then opens the in-service screen.
 * Code failures and the NetWork result callback (onResult) request another preview frame so
 * scanning continues.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.cjt2325.cameralibrary.util.LogUtil;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.home.scan.CaptrueHandler;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.StationSignBean;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.utils.DiagAlertDialog;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.ViewfinderView;
import com.zenmeno.share.pull.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.zbar.ImageScanner;

/**
 * Also serves as the NetWork scan result listener: it registers itself in onCreate, and onResult
 * resumes scanning.
 */
public class ScanNewActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener
    , NetWork.ScanQRResultInterface {
    private ViewfinderView mViewfinderView;
    private SurfaceView mSurfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed. initScan and onPause use it to choose
     * between opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    public ImageScanner scanner;
    /**
     * Created in initCamera only when null. It is cleared in onPause and surfaceDestroyed after
     * quitSynchronously, so the next camera open builds a fresh one.
     */
    private CaptrueHandler handler;
    private boolean vibrate;

    private LinearLayout mSignSuccessLl;
    private static final int MSG_OPEN_IN_SERVICE = 100;
    private DiagAlertDialog mDialog;
    /**
     * The three flags are matched with endsWith against the whole scanned string, so each must be
     * the final parameter of the code.
     */
    private final String flagSign = "&launchScanType=signScan";
    private final String flagDevice = "&launchScanType=deviceScan";
    private final String flagShareDevice = "&launchScanType=SharedDeviceScan";
    /**
     * Tracks the flash state and changes only when CameraManager reports that a toggle succeeded.
     */
    private boolean isLight = false;
    private Boolean isCamera = false;

    /**
     * 服务中心设备的二维码
     */
    private String deviceUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scanner);
        // The direct CAMERA request here is separate from the PermissionUtil request issued at the
        // end of onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        isCamera = false;
        initView();
        initData();
        NetWork.setScanQRResultInterface(this);
        //申请权限
        requestPermissions();
    }

    private void initView() {
        mSignSuccessLl = (LinearLayout) findViewById(R.id.ll_sign_success);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mSurfaceHolder = (SurfaceView) findViewById(R.id.preview_view);
        findViewById(R.id.scan_back_iv).setOnClickListener(this);
        findViewById(R.id.rl_flashlight).setOnClickListener(this);
        findViewById(R.id.set_no_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tocode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 is the one onActivityResult checks; a manual serial number
                // entry that returns RESULT_OK closes this scanner as well.
                startActivityForResult(new Intent(ScanNewActivity.this, SNInputActivity.class), 111);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void initData() {
        hasSurface = false;
        scanner = new ImageScanner();
        // The scanner is configured and set to cache results before any frame can reach it,
        // because the camera opens only from onResume or surfaceCreated.
        scanner.setConfig(64, 256, 3);
        scanner.setConfig(64, 257, 3);
        scanner.enableCache(true);
    }

    private void initCamera(SurfaceHolder holder) {
        // Both callers pass the SurfaceView's holder, so a null here means the preview view is
        // missing.
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returning early when the driver is already open stops a second open when onResume and
        // surfaceCreated both reach this method.
        if (CameraManager.getInstance(this).isOpen()) {
            return;
        }
        //打开Camera硬件设备
        if (CameraManager.getInstance(this).openDriver(holder)) {
            if (handler == null) {
                handler = new CaptrueHandler(this);
            }
        } else {
            //相机打开失败
            GoloActivityManager.create().finishActivity(this);
        }
    }

    /**
     * Handles one decoded string. Any exception in the routing part, for example split[1] when
     * nothing follows serial_no=, or substring when '&' comes before '?', is turned into fail,
     * which shows a toast and requests the next frame. Only sign-in codes continue past the first
     * try block.
     */
    public void handleDecode(String result) {
        try {
            String deviceId = "";
            LogUtil.i("qr result:" + result);
            playBeepSoundAndVibrate();
            // An empty result gets this toast and then drops to the routing below, where it
            // matches no pattern and the scanner closes.
            if (result.equals("")) {
                Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
            } else if (isLight) {
                boolean isFlashOn = CameraManager.getInstance(this).setFlashLight(!isLight);
                if (!isFlashOn) {
                    Toast.makeText(this, "暂时无法关闭闪光灯", Toast.LENGTH_SHORT).show();
                } else {
                    isLight = false;
                }
            }
            Log.i("scannew扫描结果", result);
            //服务中心领取设备二维码
            if (result.contains("serial_no=")) {
                deviceUrl = result;
                String[] split = result.split("serial_no=");
                String data = split[1];
                Log.i("scannew扫描结果serial_no", data);
                //判断二维码是否被共享
                NetWork.getIsShare(this, data);
                return;
            } else if (result.contains("?") && result.contains("&")) {
                // The device id is the text between the first '?' and the first '&'. Example:
                // "x?D77&launchScanType=deviceScan" gives startIndex 2, endIndex 5 and deviceId
                // "D77".
                int startIndex = result.indexOf("?") + 1;
                int endIndex = result.indexOf("&");
                deviceId = result.substring(startIndex, endIndex);
            } else {
                showToast("二维码错误");
                GoloActivityManager.create().finishActivity(this);
                return;
            }

            //共享设备二维码
            if (result.endsWith(flagShareDevice)) {
                shareDeviceWay(deviceId);
                return;
            }
            //设备二维码
            if (result.endsWith(flagDevice)) {
                if (TextUtils.isEmpty(deviceId)) {
                    showToast("请扫描或输入设备号码");
                } else {
                    NetWork.getCenterDeviceTlId(this, deviceId);
                }
                // The scanner closes in both branches, right after the lookup request starts when
                // an id was found.
                GoloActivityManager.create().finishActivity(this);
                return;
            }
            //签到码
            if (!result.endsWith(flagSign)) {
                showToast("二维码错误");
                GoloActivityManager.create().finishActivity(this);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("二维码错误");
            return;
        }
        //预约之后跳转到签到场景
        try {
            // From here the scan is a check-in code. Without an appointment state the method
            // returns without a toast, a close or a new frame request.
            if (MainMapActivity.appointState == null) {
                return;
            }
            UserAppointStateBean.Appoint data = MainMapActivity.appointState.getData();
            if (data != null) {
                int wsInUse = data.getWsInUse();
                //0未签到，1已签到未支付，2已签出未支付
                if (wsInUse == 0) {
                    //带着签到码去签到
                    signIn(result);
                } else if (wsInUse == 1) {
                    showActivity(context, InServiceActivity.class);
                    GoloActivityManager.create().finishActivity(this);
                } else if (wsInUse == 2) {
                    Toast.makeText(this, "已签出未支付", Toast.LENGTH_LONG).show();
                    GoloActivityManager.create().finishActivity(this);
                }
            } else {
                // A null appointment data object shows the reserve dialog, whose button closes the
                // scanner.
                showReserveDialog();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shared error exit: shows the message and requests the next preview frame so the scanner
     * stays usable.
     */
    public void fail(String string) {
        showToast(string);
        resetCamera();
    }

    /**
     * 车主分享设备，扫码获取详情
     */
    public void shareDeviceWay(String result) {
        // An empty id closes the scanner. Otherwise the details request starts and
        // FROM_DEVICE_TYPE is set to FROM_SCAN_DEVICE for whatever reads it next.
        if (TextUtils.isEmpty(result)) {
            showToast("请扫描或输入设备号码");
            GoloActivityManager.create().finishActivity(this);
        } else {
            NetWork.getDeviceDetailsData(this, result);
            Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_SCAN_DEVICE;
        }
    }

    @Override
    public void onResult() {
        resetCamera();
    }

    /**
     * When shared, deviceId goes to the share details flow. Otherwise the scanner closes and the
     * URL saved from the serial_no scan opens in a web view with an empty title.
     */
    public void deviceIsShareResult(boolean isShare, String deviceId) {
        if (isShare) {
            shareDeviceWay(deviceId);
        } else {
            GoloActivityManager.create().finishActivity(this);
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(deviceUrl);
            entity.setTitle("");
            GoloIntentManager.startCommonWebView(this, entity);
        }
    }

    private void resetCamera() {
        // Asks for the next preview frame, delivered to the decode handler as message
        // RESTART_PREVIEW, so scanning resumes.
        CameraManager.getInstance(this).requestPreviewFrame(handler, Constant.ScanCode.RESTART_PREVIEW);
    }

    private void showReserveDialog() {
        // The dialog is built and shown only once, so repeated scans while it is open add no
        // second dialog.
        if (mDialog == null) {
            mDialog = new DiagAlertDialog(this);
            mDialog.setTitle(R.string.tip_text);
            mDialog.setMessage(getResources().getString(R.string.scan_order));
            mDialog.setPositiveButton(R.string.i_know, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoloActivityManager.create().finishActivity(ScanNewActivity.this);
                }
            });
            mDialog.show();
        }
    }

    /**
     * handleDecode has already checked the sign flag, so the else branch is reached only if
     * another caller passes a different string. The key is taken from between '?' and '&', the
     * same way deviceId is.
     */
    private void signIn(String result) {
        String wskey = "";
        if (result.endsWith(flagSign)) {
            int startIndex = result.indexOf("?") + 1;
            int endIndex = result.indexOf("&");
            String substring = result.substring(startIndex, endIndex);
            wskey = substring;
            sign(wskey);
        } else {
            showToast("请扫易修帮签到码");
            GoloActivityManager.create().finishActivity(this);
        }
    }

    private void sign(final String result) {
        HashMap<String, String> map = new HashMap<>();
        // A missing logged-in user opens the login screen and sends no request; the scanner stays
        // open.
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        map.put("mechanicCode", MyApplication.user.getUser_id());
        // The appointment id comes from the static field on MainMapActivity.
        map.put("wsAppointId", String.valueOf(MainMapActivity.appoint_id));
        map.put("wsKey", result);
        HttpRequest.post(this, "repair/appointment_work_shop/sign_in", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e("签到信息", response);
                try {
                    Gson gson = new Gson();
                    StationSignBean signBean = gson.fromJson(response, StationSignBean.class);
                    Log.i(TAG, "StationSignBean: " + signBean.toString());
                    // On success, the key and appointment id are saved before the banner shows.
                    // The MSG_OPEN_IN_SERVICE message 2000 ms later moves on to InServiceActivity.
                    if (signBean.code == 0) {
                        SharedPreference.getInstance().saveString(ScanNewActivity.this, "wsKey", result);
                        if (signBean.data != null) {
                            SharedPreference.getInstance().saveString(ScanNewActivity.this, "appointid", signBean.data.wsAppointId);
                        }
                        HttpConstant.isSigned = true;
                        if (mSignSuccessLl.getVisibility() == View.GONE) {
                            mSignSuccessLl.setVisibility(View.VISIBLE);
                        }
                        mHandlerTime.sendEmptyMessageDelayed(MSG_OPEN_IN_SERVICE, 2000);
                    } else {
                        // A failed check-in shows busi_msg when present, falls back to msg, and
                        // then closes the scanner.
                        if (signBean.getBusi_msg() != null) {
                            showToast(signBean.getBusi_msg());
                        } else {
                            showToast(signBean.getMsg());
                        }
                        GoloActivityManager.create().finishActivity(ScanNewActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed resets the camera through fail instead of
                    // closing.
                    fail(getString(R.string.net_request_error));
                }
            }

            @Override
            public void myOnError(String error) {
                // A network error shows a toast only: the camera is not reset and the scanner is
                // not closed.
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * @Description: 刷新取景框
     */
    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    /**
     * @Description: 震动
     */
    private void playBeepSoundAndVibrate() {
        // vibrate is set to true in initScan, so it is true after the first onResume.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initScan();
    }

    /**
     * Runs on every resume. When the surface already exists, the camera opens at once. Otherwise
     * this activity registers as the surface callback and surfaceCreated opens it.
     */
    void initScan() {
        SurfaceHolder surfaceHolder = mSurfaceHolder.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            //设置SurfaceHolder.Callback
            surfaceHolder.addCallback(this);
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the driver closes. The callback is removed only
        // when no surface exists, matching the registration in initScan.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance(this).closeDriver();
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = mSurfaceHolder.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is destroyed and nulled here, and is created again only in initData from
        // onCreate.
        scanner.destroy();
        scanner = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops the camera from being opened twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The flag stays set while the surface exists; surfaceDestroyed clears it.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Clearing the flag first makes the next initScan wait for a new surface instead of
        // opening the camera on the old holder.
        hasSurface = false;
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance(this).closeDriver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED, closes through the activity manager and consumes the key
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            GoloActivityManager.create().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back_iv:
                onBack(this);
                break;
            case R.id.rl_flashlight:
                try {
                    // Requests the opposite of the current state, and isLight flips only when the
                    // camera reports success. The message says the flash could not be turned on,
                    // even when the request was to turn it off.
                    boolean isFlashOn = CameraManager.getInstance(this).setFlashLight(!isLight);
                    if (!isFlashOn) {
                        Toast.makeText(this, "暂时无法开启闪光灯", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isLight) {
                            isLight = false;
                        } else {
                            isLight = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs on the main looper. The move to the in-service screen happens only while the success
     * banner is visible, so the banner state decides whether a pending message still acts.
     */
    private Handler mHandlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_OPEN_IN_SERVICE) {
                if (mSignSuccessLl.getVisibility() == View.VISIBLE) {
                    mSignSuccessLl.setVisibility(View.GONE);
                    // The in-service flag is saved before InServiceActivity starts, with useId "1"
                    // in the extras.
                    SharedPreference.getInstance().saveBoolean(ScanNewActivity.this,"is_in_service",true);
                    Bundle bundle = new Bundle();
                    bundle.putString("useId", "1");
                    showActivity(ScanNewActivity.this, InServiceActivity.class, bundle);
                    GoloActivityManager.create().finishActivity(ScanNewActivity.this);
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Filled with both the denied and the never-ask permissions on each denial callback; it is
     * cleared first so earlier results do not build up.
     */
    private List<String> mPermanentDenied = new ArrayList<>();

    @Override
    public void requestPermissions() {
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(this)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> permissions, boolean isAll) {
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions, List<String> neverAskPermissions) {
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(deniedPermissions);
                            mPermanentDenied.addAll(neverAskPermissions);
                            for (String permission : mPermanentDenied) {
                                // A toast appears for each list entry equal to CAMERA; other
                                // denied permissions are ignored.
                                if (Manifest.permission.CAMERA.equals(permission)) {
                                    showToast("请在应用权限中查看是否开启'相机'权限");
                                }
                            }
                        }

                        @Override
                        public void onPermissionComplete() {
                        }
                    });
        }
    }
}
