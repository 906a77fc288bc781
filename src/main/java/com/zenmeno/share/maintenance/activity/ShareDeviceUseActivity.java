/*
 * Shows one shared device's name, remark and picture, looked up by the device code passed in the
 * launch intent. onResume drives the flow: if the application-wide isDevicePayed flag is set it
 * clears the flag and closes the screen, otherwise it calls getDeviceInfo. That method posts the
 * code and, on success, stores the returned device for setData to render. Because the fetch runs
 * on every resume, the device is reloaded each time the screen returns to the foreground.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceBean;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备使用页面
 */
public class ShareDeviceUseActivity extends BaseActivity {


    private static final String TAG = "ShareDeviceUseActivity";
    private TextView tv_device_name;
    private TextView tv_device_remark;
    private TextView tv_device_breakdown_desc;
    private MyGridView gv_device_price_rules;
    private ShareDeviceInfo device;
    private ImageView iv_device_icon;
    private String deviceCode = "";
    private ShareDeviceBean deviceBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_use_device);
        initView(this, "设备使用服务");
        // Overwrites the empty default; if the extra is absent this becomes null and is sent as
        // such in iotSn.
        deviceCode = getIntent().getStringExtra("deviceCode");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing so the next opening of this screen loads normally
        // instead of closing at once.
        if (MyApplication.getInstance().isDevicePayed) {
            MyApplication.getInstance().isDevicePayed = false;
            finish();
        }else {
            getDeviceInfo();
        }

    }

    private void init() {
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_remark = findViewById(R.id.tv_device_remark);
        tv_device_breakdown_desc = findViewById(R.id.tv_device_breakdown_desc);
        iv_device_icon = findViewById(R.id.iv_device_icon);
        gv_device_price_rules = findViewById(R.id.gv_device_price_rules);
    }

    private void setData() {
        if (device != null) {
            tv_device_name.setText(device.getToolName());
            tv_device_remark.setText(device.getToolRemark());
            showDeviceImg(device.getDeviceUrl());
        }
    }

    private void getDeviceInfo() {
        // The dialog is dismissed in the success, exception and error paths, so every outcome
        // removes it.
        GoloProgressDialog.showProgressDialog(context, "正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("iotSn", deviceCode);
        HttpRequest.post(this, "repair/shareTool/getTool", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                GoloProgressDialog.dismissProgressDialog(context);
                Log.e(TAG, "myResponse: " + response);
                try {
                    Gson gson = new Gson();
                    // Gson maps the whole response; a non-zero code shows busi_msg for 1 or msg
                    // otherwise, and leaves any earlier device in place.
                    deviceBean = gson.fromJson(response, ShareDeviceBean.class);
                    if (deviceBean.getCode() == 0) {
                        // A successful code with no data keeps the previous device rather than
                        // clearing it.
                        if (deviceBean.getData() != null) {
                            device = deviceBean.getData();
                        }
                    } else if (deviceBean.getCode() == 1) {
                        showToast(deviceBean.getBusi_msg());
                    } else {
                        showToast(deviceBean.getMsg());
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(context);
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                } finally {
                    // Runs whatever happened above, so the view shows the latest known device, or
                    // stays unchanged if none has loaded yet.
                    setData();
                }
            }

            @Override
            public void myOnError(String e) {
                Log.d(TAG, "myOnError: " + e);
                GoloProgressDialog.dismissProgressDialog(context);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * 显示设备图片
     */
    private void showDeviceImg(String url) {
        // An empty or null URL leaves the image view as it is; otherwise the default device
        // drawable shows while loading, for an empty URI and on failure.
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)
                    .showImageForEmptyUri(R.drawable.ic_default_device)
                    .showImageOnFail(R.drawable.ic_default_device)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // Options cache the image in memory and on disk and apply EXIF orientation, so
            // repeated resumes can reuse the cached picture.
            ImageLoader.getInstance().displayImage(url, iv_device_icon, options);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
