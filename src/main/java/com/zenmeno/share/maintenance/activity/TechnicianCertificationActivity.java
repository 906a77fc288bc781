/*
 * Shows a web page described by a WebViewEntity extra and lets that page upload one picture from
 * the gallery or the camera. When the page opens a file input, the chrome client stores its
 * callback and shows a popup; the button pressed sets imageType, and permissions() starts the
 * gallery (request 0) or the camera (request 1), either at once or after runtime permissions are
 * granted. onActivityResult shows a loading dialog and runs setImagePhoto or setImageCamera on a
 * new thread. Each writes a PNG to the external storage root, compresses it with Luban and gives
 * the result to answerChooser, or null to the page through cancelCallback on failure. The static
 * webViewActivity field holds the running instance from onCreate to onDestroy.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 专业认证
 */

public class TechnicianCertificationActivity extends BaseActivity{

    /**
     * Set in onCreate once the entity extra is present and cleared in onDestroy; it stays null
     * when onCreate returns because the extra is missing.
     */
    public static TechnicianCertificationActivity webViewActivity;
    protected WebView webView;

    private static final String REPORT_URL_PARAMS = "&source=1";
    private String url;
    /**
     * Single-URI callback from the openFileChooser forms; newUploadMessage below is the array
     * callback from onShowFileChooser. The page waits until whichever was stored receives a value
     * or null.
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> newUploadMessage;
    private static final String TAG = "TechnicianCertification";
    /**
     * Both hold the last PNG written by setImagePhoto or setImageCamera; mCutUri is also what
     * request code 2 compresses.
     */
    private Uri mCutUri;
    private File cutfile;
    private WebViewEntity webViewEntity;
    private final int REQUEST_IMG = 9;
    private boolean isCrop = true;
    private Dialog compressDialog;
    private PopupWindow popupWindow;
    /**
     * Read again in onRequestPermissionsResult, so after a permission prompt the picker the user
     * chose is the one opened.
     */
    private int imageType = 0;// 0 - photo; 1 - camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_certification);
        initView(this, R.string.system_certification);
        GoloActivityManager.create().addActivity(this);
        // The extra is keyed by the entity's class name; initMyView reads the entity, so a missing
        // extra must end onCreate before any view setup.
        webViewEntity = (WebViewEntity) getIntent().getSerializableExtra(WebViewEntity.class.getName());
        if (webViewEntity == null){
            Toast.makeText(this,R.string.get_url_fail,Toast.LENGTH_SHORT).show();
            GoloActivityManager.create().finishActivity();
            return;
        }
        initMyView();
        webViewActivity = this;
        ///检查url参数
        if (webViewEntity.getUrl() == null) {
            Toast.makeText(this, R.string.get_url_fail, Toast.LENGTH_SHORT).show();
            GoloActivityManager.create().finishActivity();
            return;
        }
        url=webViewEntity.getUrl();
        loadUrl(url);
    }

    protected void initMyView() {
        webView = (WebView) this.findViewById(R.id.wv_web);
        // WebView, webViewClient, webChromeClient
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 开启javascript
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);// 开启DOM storage
        if (webViewEntity.isZoom()) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        // No cache plus clearCache(true) makes every load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebChromeClient(new GoloWebViewChrome());
        // The bridge is exposed only when the URL contains "duiba"; page scripts then call
        // duiba_app.login() to open LoginActivity.
        if (webViewEntity != null && !TextUtils.isEmpty(webViewEntity.getUrl()) && webViewEntity.getUrl().contains("duiba")) {
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "duiba_app");
        }
        // From API 21 an https page may load http resources, which WebView blocks by default
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
    /**
     * js调用本地添加支持
     */
     final class MyJavaScriptInterface {
        /**
         * Without this annotation the method is not visible to page scripts on API 17 and later.
         */
        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(TechnicianCertificationActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // pauseTimers and resumeTimers act on all WebViews in the process, so they are paired with
        // onPause and onResume here.
        webView.resumeTimers();
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check matters because onCreate can return before initMyView sets webView.
        if (webView != null) webView.destroy();
        webViewActivity = null;
    }
    /**
     * popWindow 样式
     */

    private void showPopWindow() {
        popupWindow = new PopupWindow(TechnicianCertificationActivity.this);
        View inflate = LayoutInflater.from(TechnicianCertificationActivity.this).inflate(R.layout.activity_select_pic, null);
        inflate.setFocusable(true);
        inflate.setFocusableInTouchMode(true);
        // The window actually shown wraps the picker layout; setFocusable(false) below overrides
        // the focusable flag passed here.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // Translucent dark backdrop behind the three buttons.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        View view = LayoutInflater.from(TechnicianCertificationActivity.this).inflate(R.layout.activity_user_center, null);
        // A freshly inflated view is used only as the parent argument, with the window centred.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        View localPhotos = inflate.findViewById(R.id.localPhotos_btn2);
        View photograph = inflate.findViewById(R.id.photograph_btn2);
        View cancel = inflate.findViewById(R.id.cancel_btn2);
        localPhotos.setOnClickListener(listener);
        photograph.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        // 底布局全局按键监听
        inflate.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (newUploadMessage != null) {
                            newUploadMessage.onReceiveValue(null);
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                        }
                        popupWindow.dismiss();
                        return false;
                }
                return false;
            }
        });
    }
    /**
     * 点击后的事件，执行响应的动作
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.localPhotos_btn2:
                    imageType = 0;
                    permissions();
                    break;
                case R.id.photograph_btn2:
                    imageType = 1;
                    permissions();
                    break;
                case R.id.cancel_btn2:
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    cancelCallback();
                    break;
            }
        }
    };

    /**
     * 选择本地相册
     */
    private void localSelection() {
        // Request code 0; the chosen image URI comes back in onActivityResult.
        Intent tempIntent = new Intent(Intent.ACTION_PICK, null);
        tempIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(tempIntent, 0);
    }

    /**
     * 调用摄像头
     */
    private void camera() {
        // Request code 1; without EXTRA_OUTPUT the camera app returns only a small Bitmap in the
        // "data" extra.
        Intent input = new Intent();
        input.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(input, 1);
    }

    /**
     * 手机权限Android6.0或者7.0 兼容被禁止方式
     */
    public void permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//拍照权限,读取手机状态的权限,内部储存卡权限
                if (imageType == 0) {
                    localSelection();
                } else {
                    camera();
                }
            } else ActivityCompat.requestPermissions(context, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        } else {
            if (imageType == 0) {
                localSelection();
            } else {
                camera();
            }
        }
        // Runs on every path, so the popup is gone while the system permission dialog shows.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When PermissionUtils reports success the picker chosen earlier is opened; otherwise only
        // the toast shows.
        if (PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults)) {
            if (imageType == 0) {
                localSelection();
            } else {
                camera();
            }
        } else {
            showToast(R.string.on_permission_photo);
        }
    }

    /**
     * A null WebView or empty URL shows a toast in place of a load.
     */
    protected void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url))
            Toast.makeText(this, "url is not null", Toast.LENGTH_LONG).show();
        else
            webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only when there is history and the entity allows it;
        // otherwise back finishes through GoloActivityManager and still reaches super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && webViewEntity.isCanGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) GoloActivityManager.create().finishActivity();
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Every link is loaded in this WebView; returning true tells WebView the app handled the
     * navigation.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前WebView中加载链接
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {// 设置加载前的函数
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {// 设置结束加载函数
            super.onPageFinished(view, url);
        }
    }

    /**
     * onShowFileChooser gets an array callback; the three openFileChooser forms get single-URI
     * callbacks. All store the callback and show the same popup.
     */
    private class GoloWebViewChrome extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored before the popup so the later pick can answer it; returning true means this
            // activity now owns the callback, and on ActivityNotFoundException it is dropped and
            // false returned.
            newUploadMessage = filePathCallback;
            try {
                showPopWindow();
                return true;
            } catch (ActivityNotFoundException e) {
                newUploadMessage = null;
                return false;
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            mUploadMessage = filePathCallback;
            showPopWindow();
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            mUploadMessage = filePathCallback;
            showPopWindow();
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            mUploadMessage = filePathCallback;
            showPopWindow();
        }
    }

    /**
     * 选择相机照片
     */
    private void setImageCamera(Bitmap data) {
        try {
            cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "ImgCamera.png");
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + cutfile.toString());
            mCutUri = Uri.fromFile(cutfile);
            Log.d(TAG, "mCameraUri: " + mCutUri.toString());
            isCrop = true;

            FileOutputStream fos = new FileOutputStream(cutfile);
            data.compress(Bitmap.CompressFormat.PNG, 30, fos);
            fos.flush();
            fos.close();

            try {
                FileInputStream fileInputStream = new FileInputStream(cutfile);
                // available() on a file stream is the byte count, so a 204800-byte file logs 200.
                Log.d(TAG, "picSize: ImgCamera before " + fileInputStream.available() / 1024);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // ignoreBy(1) sets Luban's skip threshold to 1 KB, so nearly every file is compressed.
            Luban.with(this)
                    .load(cutfile)
                    .ignoreBy(1)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            hideCompressDialog();
                            Log.e(TAG, "onSuccess: " + file.getPath());
                            try {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                Log.d(TAG, "picSize: ImgCamera after " + fileInputStream.available() / 1024);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Uri[] uris = new Uri[1];
                            uris[0] = Uri.fromFile(new File(file.getPath()));
                            answerChooser(uris);
                            Log.d(TAG, "road: " + file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideCompressDialog();
                            cancelCallback();
                        }
                    }).launch();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCompressDialog();
                    cancelCallback();
                }
            });
        }
    }

    /**
     * 选择本地相册图片
     */
    private void setImagePhoto(Uri data) {
        try {
            InputStream in = getContentResolver().openInputStream(data);
            // decodeStream returns null for data it cannot decode; bitmap.compress then throws,
            // and the outer catch answers the page with null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "ImgPhoto.png");
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + cutfile.toString());
            mCutUri = Uri.fromFile(cutfile);
            Log.d(TAG, "mCameraUri: " + mCutUri.toString());
            isCrop = true;

            FileOutputStream fos = new FileOutputStream(cutfile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
            fos.flush();
            fos.close();

            try {
                FileInputStream fileInputStream = new FileInputStream(cutfile);
                Log.d(TAG, "picSize: ImgPhoto before " + fileInputStream.available() / 1024);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Luban.with(this)
                    .load(cutfile)
                    .ignoreBy(1)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            hideCompressDialog();
                            Log.e(TAG, "onSuccess: " + file.getPath());
                            Log.e(TAG, "onSuccess: " + Thread.currentThread().toString());
                            try {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                Log.e(TAG, "picSize: ImgPhoto after " + fileInputStream.available() / 1024);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Uri[] uris = new Uri[1];
                            uris[0] = Uri.fromFile(new File(file.getPath()));
                            answerChooser(uris);
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideCompressDialog();
                            cancelCallback();
                        }
                    }).launch();

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCompressDialog();
                    cancelCallback();
                }
            });
        }

    }

    /**
     * Request code 0 is the gallery, 1 the camera, 2 a recompression of mCutUri; resultCode is not
     * checked, so only a null Intent counts as a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A cancelled picker usually returns no Intent; both callbacks then get null.
                if (data == null) {
                    if (newUploadMessage != null) {
                        newUploadMessage.onReceiveValue(null);
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    return;
                }
                final Uri uri = data.getData();
                if (uri == null) {
                    cancelCallback();
                    return;
                }
                // Shown on the main thread before the worker starts; the Luban callbacks or the
                // error path hide it.
                showCompressDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onActivityResult: " + String.valueOf(uri));
                        setImagePhoto(uri);
                    }
                }).start();
                break;
            case 1:
                if (data == null) {
                    if (newUploadMessage != null) {
                        newUploadMessage.onReceiveValue(null);
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    return;
                }
                // 判断是否是Camera拍摄然后按确认按钮返回的Bitmap
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getParcelable("data") != null) {
                        final Bitmap bitmap = (Bitmap) bundle.getParcelable("data");  // 取出Bitmap对象
                        showCompressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                setImageCamera(bitmap);
                            }
                        }).start();
                    } else {
                        cancelCallback();
                    }
                } else {
                    cancelCallback();
                }
                break;
            // Compresses mCutUri with a 150 KB skip threshold and hands the file only to the array
            // callback, then clears it; compression errors are ignored and the popup is dismissed.
            case 2:
                try {
                    Luban.with(this)
                            .load(this.mCutUri)
                            .ignoreBy(150)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    Log.d(TAG, "onSuccess: " + file.getPath());
                                    try {
                                        FileInputStream fileInputStream = new FileInputStream(file);
                                        Log.d(TAG, "picSize: positiveImg after " + fileInputStream.available() / 1024);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    Uri[] uris = new Uri[1];
                                    uris[0] = Uri.fromFile(new File(file.getPath()));
                                    newUploadMessage.onReceiveValue(uris);
                                    newUploadMessage = null;
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
                break;
        }
    }


    /**
     * Hands the picked picture to whichever chooser callback the page opened, the newer or the older one.
     */
    private void answerChooser(Uri[] uris) {
        // The array callback wins when both are set; the single-URI callback gets only uris[0].
        if (newUploadMessage != null) {
            newUploadMessage.onReceiveValue(uris);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uris[0]);
        }
        // Clearing both makes the next chooser request start fresh.
        newUploadMessage = null;
        mUploadMessage = null;
    }

    /**
     * 取消回调事件
     */
    private void cancelCallback() {
        // Unlike answerChooser, it leaves both fields set.
        if (newUploadMessage != null) {
            newUploadMessage.onReceiveValue(null);
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
    }

    /**
     * The first call builds the dialog through DialogUtil; later calls reuse it and show it again
     * only when hidden.
     */
    private void showCompressDialog() {
        if (compressDialog == null) {
            compressDialog = DialogUtil.showLoadingDialog(context, getResources().getString(R.string.in_compression));
        } else {
            if (!compressDialog.isShowing())
                compressDialog.show();
        }
    }

    private void hideCompressDialog() {
        // Dismisses only a showing dialog, so the several failure paths can call this more than
        // once.
        if (compressDialog != null && compressDialog.isShowing()) {
            compressDialog.dismiss();
        }
    }


}
