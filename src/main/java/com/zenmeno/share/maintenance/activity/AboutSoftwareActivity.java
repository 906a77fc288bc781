/*
 * Shows the app name and version, opens web pages and guide screens from a list of rows, and runs
 * an in-app update. The update path goes from checkUpdate to the HTTP callback, then
 * showUpdateDialog, then clickListener, which calls downloadFile and finally install. These steps
 * share state through fields. updateInfo and saveFilePath are set when the server reports a
 * version, and the dialog widgets are bound in showUpdateDialog before the listener and the
 * download callbacks touch them. Download progress updates the dialog, and the install button is
 * enabled once the file completes.
 */
package com.zenmeno.share.maintenance.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.UpdateInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DiagnoseUtils;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutSoftwareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutSoftwareActivity";
    private TextView tvVersion, tvAppVersion, tvAppName;
    /**
     * Parsed server reply. It is set in checkUpdate's callback and read by showUpdateDialog and
     * the update button for the version, remark, force flag and download URL.
     */
    private UpdateInfo updateInfo;
    private String url;
    /**
     * Built anew on each showUpdateDialog call, and dismissed only by clickListener.
     */
    private Dialog dialog;
    private Button btn_cancel, btn_update;
    private RelativeLayout rl_progress;
    private LinearLayout ll_download;
    private TextView tv_message_update_dialog, tv_percentage_update_dialog, tv_update_msg;
    private Button btn_cancel_update_dialog, btn_download_update_install;
    private ProgressBar pb_update_dialog;
    private LinearLayout install_area;
    /**
     * Target path of the downloaded package. It is set just before the dialog is shown and read by
     * both the update button and the install button.
     */
    String saveFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_the_software);
        initView(this, R.string.about_software);

        init();
    }

    private void init() {
        tvAppName = findViewById(R.id.tv_app_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        tvVersion = findViewById(R.id.tv_version_info);

        // Both version labels show the same value with a V prefix, so version 1.2.3 shows as
        // V1.2.3.
        tvAppName.setText(MyApplication.APP_NAME);
        tvAppVersion.setText("V" + MyApplication.getInstance().APP_VERSION);
        tvVersion.setText("V" + MyApplication.getInstance().APP_VERSION);

        // All six rows share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.rl_version).setOnClickListener(this);
        findViewById(R.id.rl_operation_guide).setOnClickListener(this);
        findViewById(R.id.rl_common_problems).setOnClickListener(this);
        findViewById(R.id.rl_version_update).setOnClickListener(this);
        findViewById(R.id.rl_user_protocol).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_version:
                // Builds the version page address from the service base plus query parameters for
                // the app version, APPConfig.lan and APPConfig.SYSTEM_NAME, then opens it through
                // GoloIntentManager.
                url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/version/ver.html?v="
                        + MyApplication.getInstance().APP_VERSION + "&lan=" + APPConfig.lan + "&sys=" + APPConfig.SYSTEM_NAME;
                WebViewEntity webViewEntity = new WebViewEntity();
                webViewEntity.setUrl(url);
                webViewEntity.setTitle(getResources().getString(R.string.version_information));
                GoloIntentManager.startVersionWebView(this,webViewEntity);
                break;
            case R.id.rl_operation_guide:
                intent = new Intent(AboutSoftwareActivity.this, StationOperateGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_common_problems:
                intent = new Intent(AboutSoftwareActivity.this, StationCommonProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_version_update:
                // Nothing is shown here directly; any dialog or toast comes from the server reply.
                checkUpdate();
                break;
            case R.id.rl_user_protocol:
                WebViewEntity webViewEntity1 = new WebViewEntity();
                // Both terms pages are routes of the same client-h5 page under the service base,
                // opened in the common web view with a fixed title.
                webViewEntity1.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/statement");
                webViewEntity1.setTitle("平台规则条款");
                GoloIntentManager.startWorkCommonWebView1(this,webViewEntity1);
                break;
            case R.id.rl_privacy:
                WebViewEntity webViewEntity2 = new WebViewEntity();
                webViewEntity2.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/protection");
                webViewEntity2.setTitle("隐私协议");
                GoloIntentManager.startWorkCommonWebView1(this,webViewEntity2);
                break;
        }
    }

    private void checkUpdate() {
        GoloProgressDialog.showProgressDialog(AboutSoftwareActivity.this, getResources().getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        // With no logged-in user, the login screen is opened and this activity finished before any
        // request is sent.
        if (MyApplication.user == null) {
            showActivity(context, LoginActivity.class);
            finish();
            return;
        }
        // The body parameters take the id from the user object, while the query string below uses
        // MyApplication's USER_ID field.
        params.put("user_id", MyApplication.user.getUser_id());
        Log.d("AboutSoftwareActivity", "user_id: " + MyApplication.user.getUser_id());
        params.put("ver", MyApplication.getInstance().APP_VERSION);

        // The sign is the MD5 of this exact text, so changing any parameter, its spelling or its
        // order changes the sign value sent below.
        String sign = MD5Utils.getMD5("action=vision_service.latest&ver=" + MyApplication.getInstance().APP_VERSION
                + "&user_id=" + MyApplication.getInstance().USER_ID + "&vision_no=" + MyApplication.getInstance().APP_VERSION
                + "&lan=zh&is_test=" + APPConfig.APP_VERSION_UPDATE + "&language=zh" + "&app_id" + BaseAppConfig.APP_ID
        );
        // Action, version, user, sign, language, test flag and app id travel in the query string,
        // and the params map goes as the body.
        HttpRequest.postCommon(AboutSoftwareActivity.this, com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "?" + "action=vision_service.latest&ver=" + MyApplication.getInstance().APP_VERSION
                + "&user_id=" + MyApplication.getInstance().USER_ID + "&vision_no=" + MyApplication.getInstance().APP_VERSION + "&sign=" + sign
                + "&lan=zh&language=zh&is_test=" + APPConfig.APP_VERSION_UPDATE + "&app_id=" + BaseAppConfig.APP_ID, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d("AboutSoftwareActivity", "versionInfo: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code "0" is handled, so any other code produces neither a toast nor a
                    // dialog.
                    if (obj.getString("code").equals("0")) {
                        // A data value whose text is two characters or fewer, such as {} or [],
                        // counts as no update and shows the vision_hight message.
                        if (obj.get("data").toString().length() > 2) {
                            Gson gson = new Gson();
                            // The whole reply is parsed a second time into UpdateInfo, so its code
                            // is checked again before data is used.
                            updateInfo = gson.fromJson(response, UpdateInfo.class);
                            if ("0".equals(updateInfo.getCode())) {
                                if (updateInfo.getData() != null) {
                                    // The path joins external storage, a fixed apk folder and
                                    // DiagnoseUtils.getFileName of the download URL. It must be
                                    // set before showUpdateDialog, because the update and install
                                    // buttons read it.
                                    saveFilePath = Environment.getExternalStorageDirectory().getPath() + "/com.cnlaunch.xiuxiuba/apk/" +
                                            DiagnoseUtils.getFileName(updateInfo.getData().getUrl());
                                    showUpdateDialog();
                                } else {
                                    showToast(R.string.vision_hight);
                                }
                            } else {
                                showToast(R.string.vision_hight);
                            }
                        } else {
                            showToast(R.string.vision_hight);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("AboutSoftwareActivity", "myResponse: "+e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                // Network failures are only logged.
                Log.d("AboutSoftwareActivity", "myOnError: error");
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled and binds its views into fields, so clickListener
     * and the download listener can switch between the prompt area and the progress area.
     */
    private void showUpdateDialog() {
        dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        tv_update_msg = contentView.findViewById(R.id.tv_update_msg);
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_update = contentView.findViewById(R.id.btn_update);
        ll_download = contentView.findViewById(R.id.ll_download);
        tv_message_update_dialog = contentView.findViewById(R.id.tv_message_update_dialog);
        rl_progress = contentView.findViewById(R.id.rl_progress);
        pb_update_dialog = contentView.findViewById(R.id.pb_update_dialog);
        tv_percentage_update_dialog = contentView.findViewById(R.id.tv_percentage_update_dialog);
        install_area = contentView.findViewById(R.id.install_area);
        btn_cancel_update_dialog = contentView.findViewById(R.id.btn_cancel_update_dialog);
        btn_download_update_install = contentView.findViewById(R.id.btn_download_update_install);
        // The message is the new version number, then a fixed second line, then the server's
        // remark.
        tv_update_msg.setText(context.getString(R.string.update_one) + updateInfo.getData().getVision_no()
                + "\n" + context.getString(R.string.update_two) + "\n" + updateInfo.getData().getRemark());
        // An is_force of 1 hides cancel, so the prompt can only be left by updating. An is_force
        // of 0 shows it, and any other value keeps the layout's visibility.
        if (updateInfo.getData().getIs_force().equals(1)) {
            btn_cancel.setVisibility(View.GONE);
        } else if (updateInfo.getData().getIs_force().equals(0)) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        btn_cancel.setOnClickListener(clickListener);
        btn_update.setOnClickListener(clickListener);
        btn_cancel_update_dialog.setOnClickListener(clickListener);
        btn_download_update_install.setOnClickListener(clickListener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is nine tenths of the screen width in integer math, so 1080 px gives 972 px.
        // The height wraps the content.
        int dialogWidth = display.getWidth() * 9 / 10;
        WindowManager.LayoutParams dp = dialog.getWindow().getAttributes();
        dp.width = dialogWidth;
        dp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(dp);
        // Back presses and outside touches do not close the dialog; only the listener's dismiss
        // calls do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shared by the four dialog buttons and dispatched by view id. It reads dialog, updateInfo and
     * saveFilePath, so it only works after showUpdateDialog has run.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_update:
                    String sdcardstatus = Environment.getExternalStorageState();
                    // The download starts only when external storage is mounted, since
                    // saveFilePath points there. Otherwise a toast is shown and the dialog is left
                    // as it is.
                    if (sdcardstatus.equals(Environment.MEDIA_MOUNTED)) {
                        // Swaps the prompt buttons for the progress bar and install area before
                        // the download begins.
                        tv_message_update_dialog.setText(R.string.downloading_app);
                        rl_progress.setVisibility(View.VISIBLE);
                        install_area.setVisibility(View.VISIBLE);
                        ll_download.setVisibility(View.GONE);
                        downloadFile(updateInfo.getData().getUrl(), saveFilePath);
                    } else {
                        showToast(R.string.no_sd_error);
                    }
                    break;
                case R.id.btn_cancel_update_dialog:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_download_update_install:
                    // Install is tried only when a path exists, and the dialog closes whether or
                    // not the installer opened.
                    if (!TextUtils.isEmpty(saveFilePath)) {
                        install(saveFilePath);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Sets up FileDownloader with this context, then starts one task that writes the URL's content
     * to the path. Callbacks come through the listener below and update the widgets bound in
     * showUpdateDialog.
     */
    private void downloadFile(String url, String path) {
        FileDownloader.setup(context);
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setForceReDownload(true) //删除已经下载的文件，重新下载
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Casting to float before dividing avoids integer division. For example,
                        // 512 of 2048 bytes gives 0.25 * 100 = 25.
                        int progress = (int) ((float) soFarBytes / (float) totalBytes * 100);
                        pb_update_dialog.setProgress(progress);
                        tv_percentage_update_dialog.setText(progress + "%");
                        // Install stays disabled while bytes are still arriving.
                        btn_download_update_install.setEnabled(false);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        showToast(R.string.app_save_sd);
                        tv_message_update_dialog.setText(R.string.app_update_finish);
                        tv_percentage_update_dialog.setText("100%");
                        pb_update_dialog.setProgress(100);
                        btn_download_update_install.setEnabled(true);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        showToast(R.string.download_error);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * Opens the system package installer on the downloaded file. Any failure, including a path
     * FileProvider cannot map, is printed and ignored.
     */
    private void install(final String path) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24, apps targeting it cannot hand a file URI to another app, so a
            // FileProvider content URI with grant flags is used. The authority must match a
            // provider declared for this app.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(this
                        , "com.zenmeno.share.maintenance.fileprovider"
                        , file);
                intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
            } else {
                // Older versions accept a plain file URI.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
