/*
 * Scans QR codes from the camera preview with ZBar and sends the decoded text into a device flow.
 * onResume opens the camera through the shared CameraManager once a preview surface exists, and
 * initCamera creates a CaptrueHandler that requests preview frames. Each DECODE message scans one
 * frame and either asks for the next frame or passes the text to handleDecode. handleDecode pulls
 * a device code from a serial_no= parameter (via a network share check answered by
 * deviceIsShareResult or fail) or from a URL ending in a launchScanType flag, and shareDeviceWay
 * then goes on to payment or device start (scanMode 1) or returns the code as the DECODE result.
 * onPause stops the handler and closes the camera driver, and the scanner is released in
 * onDestroy.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.SNInputActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.view.ViewfinderView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Used both as the Handler message code for a preview frame to decode and as the result code
     * sent back with the device code.
     */
    public static final int DECODE = 100;

    /**
     * Message code that resumes frame requests; the handler ignores it unless its state is
     * SUCCESS.
     */
    public static final int RESTART_PREVIEW = 101;

    private static final long VIBRATE_DURATION = 200L;


    /**
     * A scanned code ending in one of these three suffixes carries its device code between the '?'
     * and the next '&'.
     */
    private static final String FLAG_DEVICE = "&launchScanType=deviceScan";
    private static final String FLAG_SHARE_DEVICE = "&launchScanType=SharedDeviceScan";
    private static final String FLAG_SIGN_IN = "&launchScanType=signScan";
    private String TAG = getClass().getSimpleName();
    private CaptrueHandler handler;
    private ImageScanner scanner;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * at once or waits for the surface callback.
     */
    private boolean hasSurface;
    private boolean vibrate;
    /**
     * Tracks the torch state; it is flipped only after CameraManager reports that the change
     * succeeded.
     */
    private boolean isLight = false;

    private RelativeLayout rlFlashlight;
    private LinearLayout ll_sign_success;
    private PayBean mPayBean;

    /**
     * Read from the launching intent; the value 1 selects the payment flow in shareDeviceWay,
     * which then needs the PayBean extra.
     */
    private int scanMode = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scanner);
        // On Android 6.0 and later the camera permission is requested if it is not granted yet;
        // setup continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        scanMode = getIntent().getIntExtra("scanMode", 0);
        mPayBean = (PayBean) getIntent().getSerializableExtra("PayBean");
        initUI();
        // Starting without a surface makes the first onResume register the surface callback
        // instead of opening the camera.
        hasSurface = false;
        initScanner();
    }

    private void initUI() {
        ll_sign_success = (LinearLayout) findViewById(R.id.ll_sign_success);
        rlFlashlight = (RelativeLayout) findViewById(R.id.rl_flashlight);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        rlFlashlight.setOnClickListener(this);
        findViewById(R.id.scan_back_iv).setOnClickListener(this);
        findViewById(R.id.iv_tocode).setOnClickListener(this);
    }

    private void initScanner() {
        scanner = new ImageScanner();
        // QR code symbology, x/y scan density
        scanner.setConfig(64, 256, 3);
        scanner.setConfig(64, 257, 3);
        // Turns on ZBar's result cache across the successive images scanned with this scanner.
        scanner.enableCache(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // With a live surface the camera opens now; otherwise surfaceCreated opens it once the
        // surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        vibrate = true;

        // If the base class recorded the camera permission as permanently denied, each resume
        // tells the user to enable it in the app's permission settings.
        for (String permanentDenied : mPermanentDenied) {
            if (Manifest.permission.CAMERA.equals(permanentDenied)) {
                showToast("请在应用权限中查看是否开启'相机'权限");
            }
        }
    }

    @Override
    protected void onPause() {

        // Stopping the handler first drops its queued restart and decode messages and stops the
        // preview before the driver is closed.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance(this).closeDriver();
        // Without a surface the callback added in onResume is still registered, so it is removed
        // here; the next onResume adds it again.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is released only here, after onPause has already stopped the handler; the
        // handler checks it for null before scanning.
        scanner.destroy();
        scanner = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 121) {
            this.setResult(0);
            GoloActivityManager.create().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback from opening the camera a second time.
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

    /**
     * Throws on a null holder, returns if the camera is already open, and finishes the screen if
     * the driver cannot open. The handler is created only when null, which onPause ensures after
     * each pause, and its constructor starts the preview and the first frame request.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (CameraManager.getInstance(this).isOpen()) {
            return;
        }
        if (CameraManager.getInstance(this).openDriver(surfaceHolder)) {
            if (handler == null) {
                handler = new CaptrueHandler(this);
            }
        } else {
            GoloActivityManager.create().finishActivity(this);
        }
    }

    private void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Only vibrates for VIBRATE_DURATION milliseconds, and only while vibrate is set; no sound is
     * played here.
     */
    private void playBeepSoundAndVibrate() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Keeps the full serial_no= code so that deviceIsShareResult can open it in a web view when
     * the device is not shared.
     */
    private String deviceUrl = "";

    /**
     * Receives the text of all symbols found in one frame, joined together; an empty result shows
     * a retry toast and closes the screen.
     */
    private void handleDecode(String qrCode) {
        Log.d(TAG, "QrCode: " + qrCode);
        playBeepSoundAndVibrate();
        if (qrCode.equals("")) {
            Toast.makeText(ScanActivity.this, "扫码失败，请重新扫码！", Toast.LENGTH_SHORT).show();
            GoloActivityManager.create().finishActivity(ScanActivity.this);
        } else {
            // A lit torch is switched off before the scan is acted on; if switching it off fails,
            // the code is discarded and scanning restarts.
            if (isLight) {
                try {
                    if (!CameraManager.getInstance(this).setFlashLight(!isLight)) {
                        Toast.makeText(this, "暂时无法开启闪光灯", Toast.LENGTH_SHORT).show();
                        if (handler != null) {
                            handler.sendEmptyMessage(RESTART_PREVIEW);
                        }
                        return;
                    }
                    isLight = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("scan扫描结果", qrCode + "");
            // Example: 'a?serial_no=SN01' splits into 'a?' and 'SN01', so 'SN01' is sent for the
            // share check.
            if (qrCode.contains("serial_no=")) {
                deviceUrl = qrCode;
                String deviceCode = qrCode.split("serial_no=", -1)[1];
                NetWork.getIsShare2(this, deviceCode);
            } else {
                if (qrCode.endsWith(FLAG_DEVICE) || qrCode.endsWith(FLAG_SHARE_DEVICE) || qrCode.endsWith(FLAG_SIGN_IN)) {
                    // Example: for 'x?ABC1&launchScanType=deviceScan' the start is 2, just after
                    // '?', and the end is the '&' at 6, so the device code is 'ABC1'.
                    String deviceCode = qrCode.substring(qrCode.indexOf("?") + 1, qrCode.indexOf("&", qrCode.indexOf("?") + 1));
                    shareDeviceWay(deviceCode);
                } else {
                    // Any other code shows an error and asks the handler to scan again.
                    showToast("二维码错误");
                    if (handler != null) {
                        handler.sendEmptyMessage(RESTART_PREVIEW);
                    }
                }
            }
        }
    }

    /**
     * Callback from the share check started in handleDecode. A shared device continues through
     * shareDeviceWay; otherwise the screen closes and the scanned code opens in a common web view
     * with an empty title.
     */
    public void deviceIsShareResult(boolean deviceIsShare, String deviceCode) {
        if (deviceIsShare) {
            shareDeviceWay(deviceCode);
            return;
        } else {
            GoloActivityManager.create().finishActivity(this);
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(deviceUrl);
            entity.setTitle("");
            GoloIntentManager.startCommonWebView(this, entity);
        }
    }

    /**
     * In scanMode 1 the scanned code must equal the PayBean's deviceNo, or the screen closes with
     * a message. Other modes return the code under the extra deviceCode with result code DECODE.
     * Every path ends by finishing this activity.
     */
    private void shareDeviceWay(String deviceCode) {
        if (scanMode == 1) {
            if (!TextUtils.equals(mPayBean.deviceNo, deviceCode)) {
                showToast(R.string.scan_no_to_device);
                GoloActivityManager.create().finishActivity(this);
                return;
            }
            // A payOrder other than -1 or 0 with isValidity 0 opens payment only when payOrder is
            // 1; every other combination starts the device through NetWork.
            if (mPayBean.payOrder != -1 && mPayBean.payOrder != 0 && mPayBean.isValidity == 0) {
                if (mPayBean.payOrder == 1) {
                    PayAcivity.startPayAcivity(this, mPayBean);
                }
            } else {
                NetWork.getDeviceStart(this, mPayBean.deviceNo, true);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("deviceCode", deviceCode);
            this.setResult(DECODE, intent);
        }
        GoloActivityManager.create().finishActivity(this);
    }

    /**
     * Failure callback: shows the message and closes the scanner.
     */
    public void fail(String errorMessage) {
        showToast(errorMessage);
        GoloActivityManager.create().finishActivity(this);
    }

    /**
     * Runs the decode loop on the thread that created it. Each preview frame arrives as a DECODE
     * message carrying the frame bytes, and the state keeps restarts from stacking frame requests.
     */
    private static class CaptrueHandler extends Handler {

        private final Context context;

        /**
         * PREVIEW while a frame request is outstanding, SUCCESS at start and after a decode, and
         * DONE after quitSynchronously, which blocks any later restart.
         */
        private State state;

        private enum State {
            PREVIEW,
            SUCCESS,
            DONE
        }

        CaptrueHandler(Context context) {
            this.context = context;
            // Starting in SUCCESS lets the restartPreviewAndDecode call below move to PREVIEW and
            // request the first frame.
            state = State.SUCCESS;

            try {
                CameraManager.getInstance(context).startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                // If the preview fails to start, the activity finishes; the context must be a
                // ScanActivity for this cast and for the ones in handleMessage.
                GoloActivityManager.create().finishActivity((ScanActivity) context);
            }

            restartPreviewAndDecode();
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RESTART_PREVIEW:
                    restartPreviewAndDecode();
                    break;
                case DECODE:
                    Point cameraResolution = CameraManager.getInstance(context).getCameraResolution();
                    Rect rect = CameraManager.getInstance(context).getFramingRectInPreview();
                    // Without a resolution or a framing rectangle the frame is dropped and no new
                    // frame is requested.
                    if (cameraResolution == null || rect == null)
                        break;
                    // The raw preview bytes are wrapped as a Y800 image the size of the camera
                    // resolution and cropped to the framing rectangle.
                    Image barcode = new Image(cameraResolution.x, cameraResolution.y, "Y800");
                    barcode.setCrop(rect.top, rect.left, rect.bottom, rect.right);
                    barcode.setData((byte[]) message.obj);
                    if (((ScanActivity) context).scanner != null) {
                        int result = ((ScanActivity) context).scanner.scanImage(barcode);
                        // scanImage returns the number of symbols found; on zero the next frame is
                        // requested, which keeps the loop going.
                        if (result != 0) {
                            SymbolSet symbolSets = ((ScanActivity) context).scanner.getResults();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (Symbol symbolSet : symbolSets) {
                                stringBuilder.append(symbolSet.getData());
                            }
                            String qrCode = stringBuilder.toString();
                            // Setting SUCCESS lets a later RESTART_PREVIEW resume scanning after
                            // handleDecode rejects the code.
                            state = State.SUCCESS;
                            ((ScanActivity) context).handleDecode(qrCode);
                        } else {
                            CameraManager.getInstance(context).requestPreviewFrame(this, DECODE);
                        }
                    }
                    break;
            }

        }

        public void quitSynchronously() {
            state = State.DONE;
            CameraManager.getInstance(context).stopPreview();
            removeMessages(RESTART_PREVIEW);
            removeMessages(DECODE);
        }

        private void restartPreviewAndDecode() {
            // Acts only in SUCCESS, so repeated restart messages do not issue duplicate frame
            // requests while one is pending.
            if (state == State.SUCCESS) {
                state = State.PREVIEW;
                CameraManager.getInstance(context).requestPreviewFrame(this, DECODE);
                ((ScanActivity) context).drawViewfinder();
            }
        }

    }

    final int SCAN_CONFIRM = 1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_back_iv:
                onBack(this);
                break;
            case R.id.rl_flashlight:
                try {
                    // setFlashLight is asked for the opposite state, and isLight flips only when
                    // it reports success, so a failed toggle leaves the flag matching the torch.
                    if (!CameraManager.getInstance(this).setFlashLight(!isLight)) {
                        Toast.makeText(this, "暂时无法开启闪光灯", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isLight) {
                        isLight = false;
                    } else {
                        isLight = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_tocode:
                Intent intent = new Intent(ScanActivity.this, SNInputActivity.class);
                // The manual-entry screen receives scanMode only when a PayBean exists, and 0
                // otherwise; request code 111 is checked in onActivityResult.
                intent.putExtra("mode", mPayBean != null ? scanMode : 0);
                if (mPayBean != null)
                    intent.putExtra("PayBean", mPayBean);
                startActivityForResult(intent, 111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK (-1) from the manual-entry screen closes the scanner as well.
        if (requestCode == 111 && resultCode == -1) {
            finish();
        }
    }
}
