/*
 * Scans a station or tool code with the camera, or takes one typed in, and sends the key to the
 * request that the extras select. Once the surface exists, initCamera opens the camera and creates
 * DecodeHandler, which asks CameraManager for one preview frame, scans it with ZBar and repeats
 * until text is found. handleCode extracts the key and routes it. isBusy blocks further codes
 * while a request runs, and restartScan resumes decoding after a failure. Every success path
 * closes the scanner, a sign-in only after a two-second banner posted through signHandler.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.StationSignBean;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.ViewfinderView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Scanner of the workshop flow. What a scanned code does depends on the extras:
 * is_overtime -> close the overtime door (closeOverTimeDevcie); target "endService" -> sign out
 * (sign_out); target "useDevice" -> the tool whose iotSn was scanned (UseDeviceActivity); otherwise
 * (from "myReserve", useId, trade_promotion) -> sign in at the station (sign_in).
 */
public class ZXingScannerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Message codes: DECODE tags the frames CameraManager hands back with the preview bytes in
     * obj, RESTART_PREVIEW restarts decoding, and SIGN_SUCCESS ends the sign-in banner.
     */
    private static final int DECODE = 100;
    private static final int RESTART_PREVIEW = 101;
    private static final int SIGN_SUCCESS = 102;

    private ImageScanner scanner;
    private DecodeHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private LinearLayout ll_sign_success;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether the camera can open
     * now or must wait for the callback.
     */
    private boolean hasSurface;
    private boolean isLight;
    /**
     * Set when a request starts and cleared only on the failure paths that call restartScan; after
     * a success it stays set until the screen closes.
     */
    private boolean isBusy;

    private Bundle extras;
    private String target;
    private String appointId;
    private boolean isOvertime;
    private UserAppointStateBean appointState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_scanner);
        // The permission is requested without waiting for the answer; if the camera then cannot be
        // opened, initCamera shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
        // An empty Bundle is used for missing extras, so the reads below and the copy made for
        // UseDeviceActivity need no null checks.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        target = extras.getString("target");
        isOvertime = extras.getBoolean("is_overtime", false);
        appointState = (UserAppointStateBean) extras.getSerializable("appointState");
        appointId = extras.getString("appoint_id");
        // appointId comes from the appoint_id extra, else from the appointment state passed in,
        // else from the id saved under "appointid" by SubmitReserveActivity or an earlier sign-in,
        // else "".
        if (TextUtils.isEmpty(appointId) && appointState != null && appointState.getData() != null) {
            appointId = appointState.getData().getWsAppointId();
        }
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        ll_sign_success = (LinearLayout) findViewById(R.id.ll_sign_success);
        findViewById(R.id.scan_back_iv).setOnClickListener(this);
        findViewById(R.id.rl_flashlight).setOnClickListener(this);
        findViewById(R.id.iv_tocode).setOnClickListener(this);

        scanner = new ImageScanner();
        scanner.setConfig(64, 256, 3);
        scanner.setConfig(64, 257, 3);
        scanner.enableCache(true);
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface survived the pause, the camera reopens at once; otherwise the callback
        // registered here opens it in surfaceCreated.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Decoding stops before the driver closes, so no frame request reaches a closed camera;
        // the handler is dropped so initCamera builds a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance(this).closeDriver();
        // While the surface exists the callback stays registered, so surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending SIGN_SUCCESS so InServiceActivity is not started after this screen is
        // gone; scanner is nulled so DecodeHandler skips late frames.
        signHandler.removeCallbacksAndMessages(null);
        scanner.destroy();
        scanner = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        // An already open camera is left alone, and no second DecodeHandler is made.
        if (CameraManager.getInstance(this).isOpen()) {
            return;
        }
        if (CameraManager.getInstance(this).openDriver(holder)) {
            // Creating the handler starts the preview and requests the first frame.
            if (handler == null) {
                handler = new DecodeHandler();
            }
        } else {
            showToast("相机打开失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back_iv:
                onBack(this);
                break;
            case R.id.rl_flashlight:
                // isLight flips only when CameraManager accepts the change, so a refused change
                // leaves the state as it was.
                if (CameraManager.getInstance(this).setFlashLight(!isLight)) {
                    isLight = !isLight;
                } else {
                    showToast("暂时无法开启闪光灯");
                }
                break;
            case R.id.iv_tocode:
                showInputDialog();
                break;
        }
    }

    /**
     * Manual entry: the typed code takes the same way as a scanned one.
     */
    private void showInputDialog() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.ws_scanner_input_title)
                .setView(editText)
                .setNegativeButton(R.string.ws_scanner_cancel, null)
                .setPositiveButton(R.string.ws_scanner_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            showToast(R.string.ws_scanner_input_empty);
                        } else {
                            handleCode(code);
                        }
                    }
                })
                .show();
    }

    private void handleDecode(String result) {
        // A 200 ms vibration marks a camera hit; typed codes skip it.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        handleCode(result);
    }

    /**
     * A code of the form "...?KEY&launchScanType=..." stands for KEY; any other text is the key
     * itself.
     */
    private void handleCode(String result) {
        Log.i(TAG, "handleCode: " + result);
        // Codes that arrive while a request is pending, or after a success, are ignored.
        if (isBusy) {
            return;
        }
        String code = result;
        int start = result.indexOf("?");
        int end = result.indexOf("&");
        // E.g. "p?K7&launchScanType=2" gives start 1 and end 4, so code is "K7". With no '?', or
        // with '&' before it, the whole text is the key, and "?&" leaves an empty key.
        if (start >= 0 && end > start) {
            code = result.substring(start + 1, end);
        }
        if (TextUtils.isEmpty(code)) {
            showToast("二维码错误");
            restartScan();
            return;
        }
        // With no user the login screen opens and decoding is not restarted from here.
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (isOvertime) {
            closeOverTimeDevice(code);
        } else if ("endService".equals(target)) {
            signOut(code);
        } else if ("useDevice".equals(target)) {
            // All incoming extras travel on, with the key added as toolCode.
            Bundle bundle = new Bundle(extras);
            bundle.putString("toolCode", code);
            showActivity(this, UseDeviceActivity.class, bundle);
            GoloActivityManager.create().finishActivity(this);
        } else {
            signIn(code);
        }
    }

    private void signIn(final String wsKey) {
        // wsInUse 1 goes straight to InServiceActivity and 2 shows its toast; either one closes
        // the scanner without a request.
        UserAppointStateBean.Appoint appoint = appointState != null ? appointState.getData() : null;
        if (appoint != null && appoint.getWsInUse() == 1) {
            showActivity(this, InServiceActivity.class);
            GoloActivityManager.create().finishActivity(this);
            return;
        } else if (appoint != null && appoint.getWsInUse() == 2) {
            showToast("已签出未支付");
            GoloActivityManager.create().finishActivity(this);
            return;
        }
        isBusy = true;
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("wsAppointId", appointId);
        map.put("wsKey", wsKey);
        HttpRequest.post(this, HttpConstant.STATION_SIGN, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "sign_in: " + response);
                try {
                    StationSignBean signBean = new Gson().fromJson(response, StationSignBean.class);
                    if (signBean.code == 0) {
                        // On success the key is saved under "wsKey", and a wsAppointId in the
                        // reply replaces appointId both here and under "appointid".
                        SharedPreference.getInstance().saveString(context, "wsKey", wsKey);
                        if (signBean.data != null && !TextUtils.isEmpty(signBean.data.wsAppointId)) {
                            appointId = signBean.data.wsAppointId;
                            SharedPreference.getInstance().saveString(context, "appointid", appointId);
                        }
                        HttpConstant.isSigned = true;
                        ll_sign_success.setVisibility(View.VISIBLE);
                        // The banner stays for 2000 ms before signHandler moves on; isBusy stays
                        // set, so no second code is handled meanwhile.
                        signHandler.sendEmptyMessageDelayed(SIGN_SUCCESS, 2000);
                    } else {
                        showToast(signBean.getBusi_msg() != null ? signBean.getBusi_msg() : signBean.getMsg());
                        // A refused sign-in closes the scanner after the message rather than
                        // rescanning.
                        GoloActivityManager.create().finishActivity(ZXingScannerActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparseable reply frees the scanner for another try.
                    isBusy = false;
                    restartScan();
                }
            }

            @Override
            public void myOnError(String error) {
                isBusy = false;
                showToast(R.string.net_request_error);
                restartScan();
            }
        });
    }

    private void signOut(String wsKey) {
        // Sign-out also broadcasts ACTION_END_SERVICE on success.
        postDoorAction(HttpConstant.SIGN_OUT, wsKey, true);
    }

    private void closeOverTimeDevice(String wsKey) {
        // Same request shape as sign-out, without the broadcast.
        postDoorAction(HttpConstant.USER_CLOSE_DOOR_FOR_TIME_OUT, wsKey, false);
    }

    /**
     * Sign-out and the overtime door close both open the station door: on success the close-door
     * tip is shown, which then opens the bill to pay.
     */
    private void postDoorAction(String path, String wsKey, final boolean endService) {
        isBusy = true;
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("wsAppointId", appointId);
        map.put("wsKey", wsKey);
        HttpRequest.post(this, path, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "door action: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        if (endService) {
                            sendBroadcast(new Intent(InServiceActivity.ACTION_END_SERVICE));
                        }
                        // Success clears the in-service flag set by signHandler and resets the
                        // paid and invoiced flags before the bill opens.
                        SharedPreference.getInstance().saveBoolean(context, "is_in_service", false);
                        MyApplication.getInstance().isPayed = false;
                        MyApplication.getInstance().isInvoiced = false;
                        Bundle bundle = new Bundle();
                        // Extras for DoorCloseTipActivity: signOut set to "payAmount", plus the
                        // appointment id.
                        bundle.putString("signOut", "payAmount");
                        bundle.putString("appoint_id", appointId);
                        showActivity(ZXingScannerActivity.this, DoorCloseTipActivity.class, bundle);
                    } else {
                        showToast(json.optString("busi_msg", json.optString("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any reply, whether success, refusal or unparseable, closes the scanner; only a
                // transport error rescans.
                GoloActivityManager.create().finishActivity(ZXingScannerActivity.this);
            }

            @Override
            public void myOnError(String error) {
                isBusy = false;
                showToast(R.string.net_request_error);
                restartScan();
            }
        });
    }

    /**
     * Built on the main thread along with the Activity, so its messages run on the UI thread and
     * may touch views.
     */
    private final Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SIGN_SUCCESS) {
                ll_sign_success.setVisibility(View.GONE);
                // Marks the session as in service; postDoorAction clears the flag again.
                SharedPreference.getInstance().saveBoolean(ZXingScannerActivity.this, "is_in_service", true);
                Bundle bundle = new Bundle();
                bundle.putString("useId", "1");
                bundle.putString("appoint_id", appointId);
                showActivity(ZXingScannerActivity.this, InServiceActivity.class, bundle);
                GoloActivityManager.create().finishActivity(ZXingScannerActivity.this);
            }
        }
    };

    private void restartScan() {
        // Before the camera is open there is no handler, and nothing restarts.
        if (handler != null) {
            handler.sendEmptyMessage(RESTART_PREVIEW);
        }
    }

    /**
     * Asks the camera for one frame at a time and decodes it until a code is found.
     */
    private class DecodeHandler extends Handler {
        /**
         * decoding is true from a frame request until a code is found, so a restart cannot start a
         * second request chain.
         */
        private boolean decoding;
        /**
         * Set by quitSynchronously; later messages are then ignored.
         */
        private boolean quit;

        DecodeHandler() {
            try {
                // A preview that fails to start is only logged; the first frame is requested
                // anyway.
                CameraManager.getInstance(context).startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            restartPreviewAndDecode();
        }

        @Override
        public void handleMessage(Message msg) {
            if (quit) {
                return;
            }
            switch (msg.what) {
                case RESTART_PREVIEW:
                    restartPreviewAndDecode();
                    break;
                case DECODE:
                    Point resolution = CameraManager.getInstance(context).getCameraResolution();
                    Rect rect = CameraManager.getInstance(context).getFramingRectInPreview();
                    // If any piece is missing, the frame is dropped and no new frame is requested.
                    if (resolution == null || rect == null || scanner == null) {
                        break;
                    }
                    // Y800 is ZBar's 8-bit grey format; the image spans the camera resolution, and
                    // setCrop narrows the scan using the framing rectangle.
                    Image barcode = new Image(resolution.x, resolution.y, "Y800");
                    barcode.setCrop(rect.top, rect.left, rect.bottom, rect.right);
                    barcode.setData((byte[]) msg.obj);
                    // A non-zero result means symbols were found; their texts are joined in result
                    // order, e.g. "AB" and "CD" give "ABCD".
                    if (scanner.scanImage(barcode) != 0) {
                        SymbolSet symbols = scanner.getResults();
                        StringBuilder sb = new StringBuilder();
                        for (Symbol symbol : symbols) {
                            sb.append(symbol.getData());
                        }
                        // Cleared before the text is handed on, so restartScan can resume scanning
                        // after a failed request.
                        decoding = false;
                        handleDecode(sb.toString());
                    } else {
                        // With no symbol found, the next frame is requested and the loop goes on.
                        CameraManager.getInstance(context).requestPreviewFrame(this, DECODE);
                    }
                    break;
            }
        }

        private void restartPreviewAndDecode() {
            if (!decoding) {
                decoding = true;
                CameraManager.getInstance(context).requestPreviewFrame(this, DECODE);
                // The viewfinder is redrawn each time a new decode run starts.
                viewfinderView.drawViewfinder();
            }
        }

        void quitSynchronously() {
            // quit is set first so messages already queued do nothing; the pending ones are then
            // removed.
            quit = true;
            CameraManager.getInstance(context).stopPreview();
            removeMessages(DECODE);
            removeMessages(RESTART_PREVIEW);
        }
    }
}
