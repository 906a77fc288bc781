/*
 * Captures a handwritten signature and uploads it for the order id passed in as "tt_id". On
 * commit, the drawing cache of the layout around the signing view is taken as a bitmap, and
 * saveSign hands it to createFile, which writes a JPEG to external storage. The returned path in
 * signPath decides whether uploadSign runs. uploadSign sends a signed multipart POST, and on a "0"
 * code it returns RESULT_OK with "isChanged" set to the caller. The last captured bitmap, kept in
 * mSignBitmap, is recycled in onDestroy.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.SignView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class DeviceSignActivity extends BaseActivity {

    private static final String TAG = "DeviceSignActivity";
    private RelativeLayout rl;
    private SignView mView;
    private Button commit;
    private Button clear;

    /**
     * Timestamp text built from time in saveSign and used as the JPEG's base name.
     */
    private String fileName;
    private long time;
    private Bitmap mSignBitmap;
    /**
     * Path of the last written JPEG, or null when the write failed; commit checks it before
     * uploading.
     */
    private String signPath;
    /**
     * Empty until onCreate replaces it with the "tt_id" extra; getStringExtra gives null when that
     * extra is absent.
     */
    private String ttId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_certification_sign);
        initView(context, "签名确认");
        init();

        // Read after init, which works because ttId is only used later, when commit is clicked.
        ttId = getIntent().getStringExtra("tt_id");
    }

    private void init() {
        rl = (RelativeLayout) findViewById(R.id.rl);
        mView = (SignView) findViewById(R.id.signView);
        commit = (Button) findViewById(R.id.btn_commit);
        clear = (Button) findViewById(R.id.btn_clear);
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //利用控件自身的来获取截屏
                rl.setDrawingCacheEnabled(true);
                saveSign(rl.getDrawingCache());
                // The cache is turned off only after saveSign returns, and saveSign writes the
                // JPEG synchronously from the cached bitmap.
                rl.setDrawingCacheEnabled(false);   //关闭

                // Upload is skipped when createFile returned null; the failure toast was already
                // shown there.
                if (!TextUtils.isEmpty(signPath)) {
                    uploadSign(signPath);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.clear();
            }
        });
    }

    private void uploadSign(String path) {
        // Without a logged-in user id there is no mechanicCode to send, so the login screen opens
        // and nothing is uploaded.
        if (MyApplication.USER_ID == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        GoloProgressDialog.showProgressDialog(DeviceSignActivity.this, "正在保存信息...");
        File file = new File(path);
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/uploadDeviceVideo/uploadUserSign";
        Map<String, String> params = new HashMap<>();
        params.put("tt_id", ttId);
        params.put("mechanicCode", MyApplication.USER_ID);

        // Base params are added before the signature is computed, so they are in the map
        // getRequestSign receives; "sign" is put afterwards and is not part of its own input.
        HttpParamsUtils.putBaseParamas(params);
        String sign = HttpParamsUtils.getRequestSign(params);
        params.put("sign", sign);

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        e.printStackTrace();
                        showToast(R.string.net_request_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");

                            // "0" means success and closes the screen with a result. "1" shows
                            // "busi_msg", and any other code shows "msg". A missing field throws
                            // and is reported below.
                            if ("0".equals(code)) {
                                showToast("签名上传成功");
                                Intent intent = new Intent();
                                intent.putExtra("isChanged", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if ("1".equals(code)) {
                                String busiMsg = jsonObject.getString("busi_msg");
                                showToast(busiMsg);
                            } else {
                                String msg = jsonObject.getString("msg");
                                showToast(msg);
                            }
                        } catch (Exception e) {
                            // A malformed body, or a missing "code", "busi_msg" or "msg" field,
                            // lands here and shows the generic network error toast.
                            GoloProgressDialog.dismissProgressDialog(context);
                            e.printStackTrace();
                            showToast(R.string.net_request_error);
                        }
                    }
                });
    }

    /**
     * 保存前面板截取到的内容
     */
    public void saveSign(Bitmap sign) {
        // The name uses the yyyy-MM-dd HH:mm:ss pattern in the device's time zone. Two commits
        // within the same second get the same name, and the second file overwrites the first.
        time = System.currentTimeMillis();
        fileName = getDateTimeFromMillisecond(time);
        mSignBitmap = sign;

        // createFile reads the bitmap from mSignBitmap, which also keeps it for recycling in
        // onDestroy.
        signPath = createFile();


    }

    // 将签名图片保存为 jpg 文件，返回文件路径
    private String createFile() {
        String path = null;
        FileOutputStream out = null;
        ByteArrayOutputStream baos = null;
        try {
            // The sign directory is created with any missing parents before the first write.
            String url = Environment.getExternalStorageDirectory().getPath() + "/com.cnlaunch.xiuxiuba/sign/";
            final File dirFile = new File(url);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            path = url + fileName + ".jpg";
            baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. Compressing into memory first means the
            // output file is only opened once the bytes exist.
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            if (photoBytes != null) {
                out = new FileOutputStream(new File(path));
                out.write(photoBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting the path on an I/O failure makes the commit handler skip the upload.
            path = null;
            showToast("签名保存失败");
        } finally {
            // Both streams are closed whether or not the write succeeded; close errors are only
            // logged and leave the returned path unchanged.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The path is cleared when the write threw, so null is returned in that case.
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixels of the last captured signature; the field is still null if commit was
        // never pressed.
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }

    }

    /**
     * A new formatter is made on each call rather than sharing one SimpleDateFormat, which is not
     * thread-safe.
     */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(millisecond));
    }
}
