/*
 * Lets a logged-in mechanic record a short video with the device's camera app, preview it, and
 * post it with the tool type id to the upload endpoint. onCreate fixes the output file, and record
 * hands its uri to the capture intent. onActivityResult plays the file and enables upload, and
 * upload sends a signed multipart request whose success deletes the file and closes the screen.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Records the operation video of one tool type (extra tt_id, at most 40 s), plays it back and
 * uploads it for the device operation certification.
 */
public class AuthenticationVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult.
     */
    private static final int RECORD_VIDEO = 1;
    private String tt_id;
    private File videoFile;
    private VideoView vv_auth_video;
    private Button btn_auth_video_upload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_video);
        initView(this, getString(R.string.auth_video_title));
        tt_id = getIntent().getStringExtra("tt_id");
        vv_auth_video = (VideoView) findViewById(R.id.vv_auth_video);
        btn_auth_video_upload = (Button) findViewById(R.id.btn_auth_video_upload);
        findViewById(R.id.btn_auth_video_record).setOnClickListener(this);
        btn_auth_video_upload.setOnClickListener(this);
        // Stays disabled until a recording has come back, so upload is not offered before a file
        // exists.
        btn_auth_video_upload.setEnabled(false);
        // One file per tt_id in the app's external cache; recording again for the same tool type
        // overwrites it.
        videoFile = new File(getExternalCacheDir(), "auth_video_" + tt_id + ".mp4");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_auth_video_record:
                record();
                break;
            case R.id.btn_auth_video_upload:
                upload();
                break;
        }
    }

    private void record() {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.zenmeno.share.maintenance.fileprovider", videoFile)
                : Uri.fromFile(videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // In seconds; the camera app stops recording at 40.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 40);
        // 0 asks for low quality, keeping the upload small.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Lets the camera app write through the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without an app able to capture video, startActivityForResult would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast(R.string.auth_video_no_camera);
            return;
        }
        startActivityForResult(intent, RECORD_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file check covers camera apps that report success without writing to EXTRA_OUTPUT.
        if (requestCode == RECORD_VIDEO && resultCode == RESULT_OK && videoFile.exists()) {
            vv_auth_video.setVideoURI(Uri.fromFile(videoFile));
            vv_auth_video.start();
            btn_auth_video_upload.setEnabled(true);
        }
    }

    private void upload() {
        // Nothing is sent without a user; the login screen opens instead.
        if (MyApplication.getUser_2() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        GoloProgressDialog.showProgressDialog(context, "正在上传信息");
        Map<String, String> map = new HashMap<>();
        map.put("tt_id", tt_id);
        map.put("mechanicCode", MyApplication.getUser_2().getUser_id());
        // Base parameters go in before the sign so the sign covers them; sign itself is added last
        // and is not part of what it signs.
        HttpParamsUtils.putBaseParamas(map);
        map.put("sign", HttpParamsUtils.getRequestSign(map));
        OkHttpUtils.post().url(HttpConstant.MAINU_TEST + HttpConstant.UPLOAD_VIDEO).params(map)
                .addFile("file", videoFile.getName(), videoFile).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                GoloProgressDialog.dismissProgressDialog(context);
                showToast("网络异常");
            }

            @Override
            public void onResponse(String response, int id) {
                GoloProgressDialog.dismissProgressDialog(context);
                Log.d(TAG, "uploadVideo: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // code is compared as text; getString also turns a numeric 0 into "0".
                    if ("0".equals(object.getString("code"))) {
                        showToast("设备视频上传成功！");
                        videoFile.delete();
                        finish();
                    } else {
                        showToast(object.optString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
