/*
 * Lets a maintainer report a faulty device: the device code comes from a scanner activity, up to
 * three pictures come from the gallery or camera, and a typed description is required before
 * submitting. Each picked picture is decoded and written to external storage on a worker thread,
 * shrunk with Luban, and then recorded twice: its path in listPicPath for upload, and its file in
 * listFile, which backs the GridView and is kept ending with an empty placeholder File that acts
 * as the add button. The submit button checks code, pictures and text in that order, then posts a
 * signed multipart form and shows a one-time success dialog that closes the screen. Gallery,
 * camera and scanner results all return through onActivityResult, told apart by request codes 0, 1
 * and 100.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.NetworkConnected;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.utils.DiagAlertDialog;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Handles clicks for the scan icon and the submit button; the picker popup's buttons use the
 * separate listener field, and grid cells get their own listeners in PicAdapter.
 */
public class DeviceErrorActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "DeviceErrorActivity";
    /**
     * Picture source chooser; a new one is built on every showSelectPic call, and it is dismissed
     * on cancel or before the permission check.
     */
    private PopupWindow popupWindow;
    private ImageView iv_device_error_pic, iv_scan;
    // 图片选取方式
    private int imageType = 0;

    // 彈窗
    private DiagAlertDialog dialog;

    private TextView tv_device_code, tv_pic_mum, tv_content_text_mum;
    private EditText et_device_error_info;
    private GridView gv_device_error_pic;
    private Button btn_submit_device_error;
    private PicAdapter adapter;


    /**
     * Empty until a scan returns; submission is refused while it is empty.
     */
    private String deviceCode = "";
    /**
     * Path of the most recent Luban output; overwritten on every successful compression and also
     * copied into listPicPath.
     */
    private String deviceErrorPath = "";//裁切,压缩图片后，保存图片地址

    //保存多张图片
    private List<String> listPicPath = new ArrayList<>();
    /**
     * Backs the GridView: compressed picture files in the same order as listPicPath, followed by
     * one empty File placeholder that renders as the add button, so its size is normally
     * listPicPath.size() + 1.
     */
    private List<File> listFile = new ArrayList<>();


    /**
     * Set to the tapped grid position; since the picker opens only from the trailing add cell, it
     * equals the current picture count when a pick starts, and it picks both the temporary file
     * name and the insert index.
     */
    private int temp = 0;//当前选择的图片位置
    /**
     * Shared by the gallery and camera paths; each pick rewrites deviceErrorImg<temp>.png in the
     * external storage root.
     */
    private File deviceErrorFile;//保存图片的文件
    /**
     * Created on the first compression and reused for later ones.
     */
    private Dialog compressDialog;//压缩图片加载对话框

    //二维码末尾的扫描类型标记
    private String flagSign = "&launchScanType=signScan";
    /**
     * Suffixes stripped from scanned text in onActivityResult; a code ending with either keeps
     * only the part before it.
     */
    private String flagDevice = "&launchScanType=deviceScan";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the screen while a picker
        // or upload is pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_device_error);

        initView(this, R.string.device_malfunction_feedback);
        init();

    }


    private void init() {
        tv_device_code = findViewById(R.id.tv_device_code);
        tv_pic_mum = findViewById(R.id.tv_pic_mum);
        tv_content_text_mum = findViewById(R.id.tv_content_text_mum);
        iv_scan = findViewById(R.id.iv_scan);
        gv_device_error_pic = findViewById(R.id.gv_device_error_pic);
        et_device_error_info = findViewById(R.id.et_device_error_info);
        btn_submit_device_error = findViewById(R.id.btn_submit_device_error);

        // Starts the counter at zero before any text; the watcher below keeps it in sync.
        tv_content_text_mum.setText("0/140");

        //默认展示0张图片，生成空文件作为添加按钮
        if (listFile != null) {
            // An empty path gives a File with no real image; PicAdapter treats the last entry as
            // the add button, and image loading for it falls back to the add icon.
            File file = new File("");
            listFile.add(file);
        }

        //GridView显示图片
        adapter = new PicAdapter(context, listFile);
        // The adapter holds the same listFile instance, so later inserts and removals only need
        // notifyDataSetChanged.
        gv_device_error_pic.setAdapter(adapter);

        //监听et输入框
        et_device_error_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() >= 0) {
                    // Rewrites the counter on every edit, e.g. 12 characters show as 12/140; only
                    // this label changes, the text itself is not cut here.
                    tv_content_text_mum.setText(charSequence.length() + "/140");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only these two views route to this activity's onClick.
        iv_scan.setOnClickListener(this);
        btn_submit_device_error.setOnClickListener(this);
    }


    /**
     * 提交设备故障反馈信息
     * 信息如下：
     *
     * @param deviceCode      设备号
     * @param listPicPath     故障图片路径集合
     * @param deviceErrorInfo 故障描述
     */
    private void submitDeviceError(String deviceCode, List<String> listPicPath, String deviceErrorInfo) {
        // Without a logged-in user the login screen opens and nothing is sent; the form keeps its
        // contents.
        if (MyApplication.USER_ID == null) {
            startActivity(new Intent(DeviceErrorActivity.this, LoginActivity.class));
            return;
        }

        // With no connection the method returns before the progress dialog is shown.
        if (!NetworkConnected.isNetworkConnected(context)) {
            return;
        }

        // From here every path must dismiss this dialog: onError, onResponse and the branch for an
        // empty picture list each do so.
        GoloProgressDialog.showProgressDialog(context, R.string.commit);

        String path = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/deviceErrorMessage/save";
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.USER_ID);//用户ID
        params.put("im_key", deviceCode);//DeviceCode  im_key
        params.put("rmark", deviceErrorInfo);//故障情况描述
        // Base parameters are merged first so the signature computed next sees them too; the sign
        // entry itself is added only after getRequestSign has read the map.
        HttpParamsUtils.putBaseParamas(params);
        String sign = HttpParamsUtils.getRequestSign(params);
        params.put("sign", sign);
        // Logs the whole request as a query string for debugging; the request itself is sent as a
        // form, not to this URL.
        Log.e("DeviceErrorActivity", appendParams(path, params));

        //文件上传设置
        PostFormBuilder request = OkHttpUtils.post();
        request.url(path).params(params);

        //上传文件
        if (listPicPath != null && listPicPath.size() > 0) {
            // Pictures go in fields file1, file2 and file3 in list order; with more than three
            // paths only the first three are attached, and the adapter hides the add cell at
            // three, so the list normally stays within that.
            if (listPicPath.size() == 1) {
                //上传图片
                File file1 = new File(listPicPath.get(0));
                request.addFile("file1", file1.getName(), file1);
            } else if (listPicPath.size() == 2) {
                //上传图片
                File file1 = new File(listPicPath.get(0));
                File file2 = new File(listPicPath.get(1));

                request.addFile("file1", file1.getName(), file1)
                        .addFile("file2", file2.getName(), file2);
            } else if (listPicPath.size() >= 3) {
                //上传图片
                File file1 = new File(listPicPath.get(0));
                File file2 = new File(listPicPath.get(1));
                File file3 = new File(listPicPath.get(2));

                request.addFile("file1", file1.getName(), file1)
                        .addFile("file2", file2.getName(), file2)
                        .addFile("file3", file3.getName(), file3);
            }


            // Reached only with at least one picture; the callback runs once the server replies or
            // the call fails.
            request.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    GoloProgressDialog.dismissProgressDialog(context);
                    showToast(e.getMessage().toString());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    GoloProgressDialog.dismissProgressDialog(context);
                    Log.e(TAG, "submitDeviceError: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server reports success with code "0" as a string; any other code
                        // shows busi_msg to the user.
                        if ("0".equals(jsonObject.getString("code"))) {

                            // The activity stays open behind the dialog until its button is
                            // pressed.
                            showDialog();

                        } else {
                            String msg = jsonObject.getString("busi_msg");
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON or lacks the keys lands here; the progress
                        // dialog was already dismissed above, so only the trace is printed.
                        GoloProgressDialog.dismissProgressDialog(context);
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Not reached through the submit button, which checks for pictures first; dismissing
            // here keeps the progress dialog from staying up.
            GoloProgressDialog.dismissProgressDialog(context);
        }
    }


    /* Android 6.0适配*/
    public void permissions() {
        //关闭popupWindow
        if (popupWindow != null) {
            // Closed first so the popup is gone before the system permission prompt or the picker
            // appears.
            popupWindow.dismiss();
        }

        // Below API 23 permissions are granted at install, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three runtime permissions must already be held; if any is missing, all four are
            // requested and the pick resumes in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    ) {
                if (imageType == 0) {
                    //相冊
                    localSelection();
                } else {
                    camera();
                }

                return;
            } else {
                // INTERNET is a normal permission granted at install; it is listed here alongside
                // the runtime ones.
                ActivityCompat.requestPermissions(context, new String[]
                        {
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        }, 0);
            }
        } else {
            if (imageType == 0) {
                //相冊
                localSelection();
            } else {
                camera();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // imageType still holds the choice made in the popup, so a grant resumes the source the
        // user tapped; a refusal shows a hint and opens nothing.
        if (PermissionUtils.requestPermissionsResult(DeviceErrorActivity.this, requestCode, permissions, grantResults)) {
            if (imageType == 0) {
                //相冊
                localSelection();
            } else {
                camera();
            }
        } else {
            showToast(R.string.on_permission_photo);
        }
    }


    /**
     * 相冊选择方式：
     * 从本地选择
     */
    private void localSelection() {
        // Request code 0 sends the chosen image URI back to onActivityResult's gallery branch.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 0);
    }


    /**
     * 相機选择方式：
     * 照相机
     */
    private void camera() {
        Intent intent = new Intent();
        // No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail Bitmap in the
        // "data" extra, which the request code 1 branch reads.
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_device_error_pic:
                showSelectPic();
                break;

            case R.id.iv_scan:
                // Request code 100; the scanner's text is read back from the deviceCode extra.
                startActivityForResult(new Intent(context, ScanActivity.class), 100);
                break;

            case R.id.btn_submit_device_error: //提交

                String deviceErrorInfo = et_device_error_info.getText().toString().trim();

                // Checks run in order: device code, at least one picture, then description, and
                // only the first failure is reported.
                if (TextUtils.isEmpty(deviceCode)) {
                    showToast(R.string.scan_code_device_no);
                } else if (listPicPath != null && (listPicPath == null || listPicPath.size() != 0)) {
                    if (TextUtils.isEmpty(deviceErrorInfo)) {
                        showToast(R.string.fault_device_describe);
                    } else {
                        submitDeviceError(deviceCode, listPicPath, deviceErrorInfo);
                    }

                } else {
                    showToast(R.string.no_phone_device);
                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not inspected; a cancelled activity is filtered by the checks on data
        // instead.
        switch (requestCode) {
            case 100:  //二维码返回
                if (data == null) {
                    return;
                }

                String QrCode = data.getStringExtra("deviceCode");
                Log.d(TAG, "onActivityResult: " + QrCode);
                // Example: "AB12&launchScanType=deviceScan" ends with flagDevice, so that many
                // characters are cut from the end and AB12 is kept; text without either flag is
                // used whole.
                if (QrCode.endsWith(flagDevice)) {
                    //截取末尾字符串
                    deviceCode = QrCode.substring(0, QrCode.length() - flagDevice.length());
                    Log.d(TAG, "QrCode: " + deviceCode + " 截取后");
                    tv_device_code.setText(deviceCode);
                } else if (QrCode.endsWith(flagSign)) {
                    //截取末尾字符串
                    deviceCode = QrCode.substring(0, QrCode.length() - flagSign.length());
                    Log.d(TAG, "QrCode: " + deviceCode + " 截取后");
                    tv_device_code.setText(deviceCode);
                } else {
                    //不用截取
                    deviceCode = QrCode;
                    tv_device_code.setText(QrCode);
                    Log.d(TAG, "QrCode: " + QrCode);
                }


                break;
            case 0: //相冊返回
                // If data is null, data.getData() throws and the catch below swallows it, so a
                // cancelled gallery pick does nothing.
                try {
                    Log.e(TAG, "onActivityResult: " + data.getData());
                    final Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }

                    showCompressDialog();
                    // Decoding, writing and compressing run off the UI thread. The compress dialog
                    // stays up until Luban reports back or the picture fails to save.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onActivityResult: " + uri);
                            Log.e(TAG, "相冊返回，进行压缩图片...");
                            // The field temp is read when the worker runs and then fixed as a
                            // parameter for the file name and the insert index.
                            setImagePhoto(uri, temp);
                        }

                    }).start();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: //相機返回
                try {
                    Bundle bundle = data.getExtras();
                    // Camera results carry only the thumbnail; with no Bitmap under "data",
                    // nothing is shown or compressed.
                    if (bundle != null && bundle.getParcelable("data") != null) {
                        Log.e(TAG, "照相返回，进行压缩图片...");
                        final Bitmap bitmap = bundle.getParcelable("data");

                        //异步处理
                        showCompressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as the gallery branch, but the Bitmap arrives already
                                // decoded.
                                setImageCamera(bitmap, temp);
                            }

                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Serves the three buttons of the picker popup; imageType is set before permissions() so both
     * the direct path and the permission callback open the chosen source.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.localPhotos_btn2: //相册
                    imageType = 0;
                    permissions();
                    break;
                case R.id.photograph_btn2: //拍照
                    imageType = 1;
                    permissions();
                    break;
                //取消
                case R.id.cancel_btn2:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };


    private void showSelectPic() {
        popupWindow = new PopupWindow(DeviceErrorActivity.this);

        //加载需要显示的布局
        View mView = LayoutInflater.from(DeviceErrorActivity.this).inflate(R.layout.activity_select_pic, null);
        //PopupWindow
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //外外点击消失
        popupWindow.setOutsideTouchable(true);
        //背景透明度
        popupWindow.setBackgroundDrawable(new ColorDrawable(-0x50000000));
        //显示位置
        View rootView = LayoutInflater.from(DeviceErrorActivity.this).inflate(R.layout.activity_device_error, null);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0); //显示在根局中部


        // Buttons are wired after the popup is shown, all through the shared listener field.
        mView.findViewById(R.id.localPhotos_btn2).setOnClickListener(listener);
        mView.findViewById(R.id.photograph_btn2).setOnClickListener(listener);
        mView.findViewById(R.id.cancel_btn2).setOnClickListener(listener);
    }


    /**
     * 裁切,压缩(相册选择图片)
     *
     * @param uri  传入的图片资源
     * @param temp 替换pic的路径
     */
    private void setImagePhoto(Uri uri, final int temp) {
        // Runs on the worker thread started in onActivityResult.
        try {
            // The full-size image is decoded in one go; any failure here, including a null decode
            // result, ends in the outer catch.
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            //Bitmap需要转换成文件才可以完成文件上传
            deviceErrorFile = new File(Environment.getExternalStorageDirectory().getPath(), "deviceErrorImg" + temp + ".png");
            // Deleted and recreated so the PNG is written into a fresh empty file.
            if (deviceErrorFile.exists()) {
                deviceErrorFile.delete();
                Log.d(TAG, "deviceErrorFile: " + deviceErrorFile.getPath());
            }
            deviceErrorFile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + deviceErrorFile.toString());

            //将Bitmap保存为文件
            FileOutputStream out = new FileOutputStream(deviceErrorFile);
            // PNG is lossless and ignores the quality argument, so this step only turns the Bitmap
            // into an uploadable file; the size reduction comes from Luban.
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, out);
            out.flush();
            out.close();
            //压缩前后文件大小
            try {
                // available() serves as a size estimate for the log only; the value does not
                // affect the flow.
                long fileS = new FileInputStream(deviceErrorFile).available();
                Log.d(TAG, "picSize: deviceErrorImg before " + fileS / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Luban writes a new compressed file and reports it through the listener; the file
            // written above is only its input.
            Luban.with(DeviceErrorActivity.this)
                    .load(deviceErrorFile)                      // 传人图片文件
                    .ignoreBy(1)// 不压缩文件大小为1Kb的图片
                    .setCompressListener(new OnCompressListener() {  //设置回调
                        @Override
                        public void onStart() {
                            //压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            //压缩成功后调用，返回压缩后的图片文件
                            Log.e(TAG, "road: " + file.getPath());

                            //停止加载动画
                            hideCompressDialog();

                            //压缩后的图片路径
                            deviceErrorPath = file.getPath();
                            //保存上传用的图片路径
                            if (listPicPath != null) {
                                // Paths are appended at the end while files are inserted at temp;
                                // both land at the same index because temp equals the picture
                                // count when the pick started.
                                listPicPath.add(deviceErrorPath);
                            }

                            //GridView显示用，插入到当前选择的位置
                            if (listFile != null) {
                                // Inserting at temp keeps the placeholder last, e.g. [a,
                                // placeholder] with temp 1 becomes [a, b, placeholder].
                                listFile.add(temp, file);
                            }

                            //压缩前后文件大小
                            try {
                                long fileS = new FileInputStream(file).available();
                                Log.d(TAG, "picSize: deviceErrorImg after " + fileS / 1024);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d("deviceError", deviceErrorPath);
                            // Refreshes the grid and, through getCount, the n/3 label.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            //当压缩过程出现问题时调用
                            hideCompressDialog();
                            // On failure neither list changes, so the grid and counters stay as
                            // before.
                            showToast(R.string.picture_process_fail);
                        }
                    }).launch();    //启动压缩

        } catch (Exception e) {
            e.printStackTrace();
            // This catch runs on the worker thread, so hiding the dialog and the toast are moved
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCompressDialog();
                    showToast(R.string.picture_process_fail);
                }
            });
        }
    }


    /**
     * 裁切,压缩(拍照选择图片)
     *
     * @param bitmap 传入的图片资源
     * @param temp   替换pic的路径
     */
    private void setImageCamera(Bitmap bitmap, final int temp) {
        // Mirrors setImagePhoto from the file step on; the Bitmap here is the camera thumbnail.
        try {
            // Same temp-indexed name as the gallery path, so both sources share one file per slot.
            deviceErrorFile = new File(Environment.getExternalStorageDirectory().getPath(), "deviceErrorImg" + temp + ".png");
            if (deviceErrorFile.exists()) {
                deviceErrorFile.delete();
                Log.d(TAG, "deviceErrorFile: " + deviceErrorFile.getPath());
            }

            deviceErrorFile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + deviceErrorFile.toString());
            Log.d(TAG, "mCameraUri: " + deviceErrorFile.toString());

            //Bitmap需要转换成文件才可以完成文件上传
            FileOutputStream out = new FileOutputStream(deviceErrorFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, out);
            out.flush();
            out.close();

            //压缩前后文件大小
            try {
                long fileS = new FileInputStream(deviceErrorFile).available();
                Log.d(TAG, "picSize: deviceErrorImg before " + fileS / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Luban.with(DeviceErrorActivity.this)
                    .load(deviceErrorFile)                      // 传人图片文件
                    .ignoreBy(1)// 不压缩文件大小为1Kb的图片
                    .setCompressListener(new OnCompressListener() {  //设置回调
                        @Override
                        public void onStart() {
                            //压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            //压缩成功后调用，返回压缩后的图片文件
                            hideCompressDialog();
                            Log.e(TAG, "road: " + file.getPath());

                            //压缩后的图片路径
                            deviceErrorPath = file.getPath();
                            //保存上传用的图片路径
                            if (listPicPath != null) {
                                listPicPath.add(deviceErrorPath);
                            }

                            //GridView显示用，插入到当前选择的位置
                            if (listFile != null) {
                                // Same index bookkeeping as setImagePhoto: path appended, file
                                // inserted just before the placeholder.
                                listFile.add(temp, file);
                            }

                            //压缩前后文件大小
                            try {
                                long fileS = new FileInputStream(file).available();
                                Log.d(TAG, "picSize: deviceErrorImg after " + fileS / 1024);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d("deviceError", deviceErrorPath);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            //当压缩过程出现问题时调用
                            hideCompressDialog();
                            showToast(R.string.picture_process_fail);
                        }
                    }).launch();    //启动压缩

        } catch (Exception e) {
            e.printStackTrace();
            // As in setImagePhoto, errors before Luban starts are reported from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCompressDialog();
                    showToast(R.string.picture_process_fail);
                }
            });
        }
    }


    /**
     * 提交成功提示
     */
    private void showDialog() {
        // Built and shown only once per activity instance; while dialog is set, a later call shows
        // nothing new.
        if (dialog == null) {
            dialog = new DiagAlertDialog(this);
            dialog.setTitle(R.string.tip_text);
            dialog.setMessage(R.string.feedback);
            dialog.setPositiveButton(R.string.i_know, new View.OnClickListener() {
                public void onClick(View v) {
                    GoloActivityManager.create().finishActivity(DeviceErrorActivity.this);
                }
            });

            dialog.show();
        }
    }


    /**
     * 将参数拼接到url中
     *
     * @param actionUrl 请求地址
     * @param paramsMap 参数
     * @return String 返回拼接后的url
     */
    private static String appendParams(String actionUrl, Map<String, String> paramsMap) {
        //将URL与参数拼接
        if (actionUrl == null || actionUrl.equals("")) {
            // A null or empty URL gives null; a null or empty map gives the URL unchanged.
            return null;
        }

        if (paramsMap == null || paramsMap.size() == 0) {
            return actionUrl;
        }

        StringBuilder strBuf = new StringBuilder();
        strBuf.append(actionUrl);
        strBuf.append("?");

        if (!paramsMap.isEmpty()) {
            // Entries follow HashMap iteration order and values are appended verbatim, e.g. {a=1,
            // b=2} may give path?a=1&b=2 or path?b=2&a=1.
            for (String key : paramsMap.keySet()) {
                strBuf.append(key);
                strBuf.append("=");
                strBuf.append(paramsMap.get(key));
                strBuf.append("&");
            }
        }

        // Drops the trailing & left by the last entry; the map is non-empty here, so one is always
        // present.
        strBuf.deleteCharAt(strBuf.length() - 1);
        return strBuf.toString();
    }


    /**
     * 创建压缩图片加载动画
     */
    private void showCompressDialog() {
        // The first call obtains the dialog from DialogUtil; later calls only show it again if it
        // is hidden.
        if (compressDialog == null) {
            compressDialog = DialogUtil.showLoadingDialog(context, getResources().getString(R.string.in_compression));
        } else {
            if (!compressDialog.isShowing()) {
                compressDialog.show();
            }
        }
    }


    /**
     * 关闭压缩图片加载动画
     */
    private void hideCompressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so success and error
        // paths can both call it.
        if (compressDialog != null && compressDialog.isShowing()) {
            compressDialog.dismiss();
        }
    }


    /**
     * 适配器
     */
    private class PicAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Same instance as listFile, including the trailing placeholder.
         */
        private List<File> lists;

        public PicAdapter(Context context, List<File> lists) {
            inflater = LayoutInflater.from(context);
            this.lists = lists;
        }

        @Override
        public int getCount() {
            // getCount also updates the n/3 label, so every notifyDataSetChanged refreshes it.
            if (lists == null) {
                tv_pic_mum.setText("0/3");
                return 0;
            } else if (lists.size() > 3) {     //最多显示三张图片
                tv_pic_mum.setText("3/3");
                return 3;
            } else {
                // Subtracts the placeholder: [placeholder] reads 0/3 with one cell, [a, b,
                // placeholder] reads 2/3 with three cells.
                tv_pic_mum.setText(lists.size() - 1 + "/3");
                return lists.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = convertView;

            // Standard view holder reuse; the listeners below are set again on every bind so they
            // capture the current position.
            if (convertView == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.item_img, viewGroup, false);
                holder.ivImg = (ImageView) row.findViewById(R.id.iv_img);
                holder.ivDelete = (ImageView) row.findViewById(R.id.iv_delete_img);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            //加载本地地址的图片
            String path = Uri.fromFile(listFile.get(position)).toString();
            if (!TextUtils.isEmpty(path)) {
                // With memory and disk caching off, a slot file rewritten under the same name is
                // read again on each bind.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_add_img)
                        .showImageForEmptyUri(R.drawable.ic_add_img)
                        .showImageOnFail(R.drawable.ic_add_img)
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .build();
                // Loading
                ImageLoader.getInstance().displayImage(path, holder.ivImg, options);
            }

            holder.ivDelete.setVisibility(View.GONE);
            // Only the last index, the placeholder, lacks a delete icon; when four entries exist
            // only indices 0 to 2 are shown, all of them pictures.
            if (position < lists.size() - 1) {//最后一个不显示删除按钮
                holder.ivDelete.setVisibility(View.VISIBLE);
            }


            //监听启动相册
            holder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // temp changes on any tap, but the picker opens only for the last index, so a
                    // pick starts with temp at the placeholder's position.
                    temp = position;
                    if (position == (lists.size() - 1)) { //点击最后一项（添加按钮）时选择图片
                        showSelectPic();
                    }
                }
            });

            //监听删除图片
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the same index from both lists keeps them aligned, e.g. paths [a,
                    // b] and files [a, b, placeholder] become [b] and [b, placeholder] after
                    // deleting position 0; the temporary file on disk is left in place.
                    listFile.remove(position);
                    listPicPath.remove(position);
                    adapter.notifyDataSetChanged(); //刷新GridView
                }
            });

            return row;
        }

        //存储对象
        class ViewHolder {
            ImageView ivImg, ivDelete;
        }
    }
}
