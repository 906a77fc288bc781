/*
 * Collects a repair shop's application: a door photo, name, phone, optional remark, introducer
 * code and location, plus agreement to the platform terms. A photo goes from showProfilePhoto, to
 * permissions(type), to localSelection (request 0) or cameraPic (request 1). The picked or
 * captured image then returns through onActivityResult to commitData, which compresses it with
 * Luban and hands it to uploadHtmlImg. A successful upload stores the server's image path in src.
 * A location comes back under request code 201 and is kept in location. Confirm checks these
 * fields in a fixed order, and only when all pass does completeSharerInfo send them as a REST
 * path, so the upload must finish before submitting can succeed.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.UploadHtmlBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.RealPathFromUriUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PartnerActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_remark;
    private TextView tv_location;
    private ImageView icon_door_head;
    /**
     * Target file URI for the camera intents built in take(). cameraPic builds its own local URI
     * and does not use this field.
     */
    private Uri imageUri;
    /**
     * Server-side path of the uploaded photo. It is empty until uploadHtmlImg gets code 0, and
     * confirm refuses to submit while it is empty.
     */
    private String src = "";
    /**
     * Slash-separated location with its middle part URL-decoded. For example, a returned
     * "a/b%20c/d" is stored as "a/b c/d", and "b c" is displayed.
     */
    private String location;
    private TextView ed_introducer_code;
    private CheckBox checkBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);
        initViews();

    }

    private void initViews() {
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        findViewById(R.id.rl_images).setOnClickListener(this);
        findViewById(R.id.rl_location).setOnClickListener(this);
        findViewById(R.id.tv_clause).setOnClickListener(this);


        ed_name = findViewById(R.id.ed_name);
        ed_phone = findViewById(R.id.ed_phone);
        ed_remark = findViewById(R.id.ed_remark);
        tv_location = findViewById(R.id.tv_location);
        icon_door_head = findViewById(R.id.icon_door_head);
        ed_introducer_code = findViewById(R.id.ed_introducer_code);
        checkBox = findViewById(R.id.checkBox);

    }

    @Override
    public void onClick(View v) {
        // The checks run in this order: photo uploaded, name, phone present, phone format via
        // MyUtils.checkTelNo, location, terms checkbox. The first failure shows a toast and
        // returns, so only one problem is reported per tap.
        if (v.getId() == R.id.confirm) {
            String name = ed_name.getText().toString().trim();
            String phone = ed_phone.getText().toString().trim();
            String remark = ed_remark.getText().toString().trim();
            String code = ed_introducer_code.getText().toString().trim();
            if (TextUtils.isEmpty(src)) {
                showToast("请上传图片");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                showToast("请输入维修厂名称");
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入联系手机");
                return;
            }
            if (!MyUtils.checkTelNo(phone)) {
                showToast(R.string.error_code_300027);
                return;
            }
            if (TextUtils.isEmpty(location)) {
                showToast("请选择地址");
                return;
            }
            if (!checkBox.isChecked()) {
                showToast("未勾选《平台规则条款》");
                return;
            }
            // The role id comes from the "ROLE_ID" intent extra and the user id from
            // MyApplication.getUserId_2(). The remark and introducer code may be empty.
            completeSharerInfo(location, MyApplication.getUserId_2(), name, phone, remark, getIntent().getStringExtra("ROLE_ID"), code);
        } else if (v.getId() == R.id.finish_tv) {
            finish();
        } else if (v.getId() == R.id.rl_images) {
            showProfilePhoto();
        } else if (v.getId() == R.id.rl_location) {
            // Opens the map page in a web view to pick an address. The chosen address is handled
            // in onActivityResult under request code 201.
            WebViewEntity webViewEntity = new WebViewEntity();
            webViewEntity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/map");
            webViewEntity.setTitle("维修厂地址");
            GoloIntentManager.startWorkCommonWebView1(this, webViewEntity);
        } else if (v.getId() == R.id.tv_clause) {
            WebViewEntity webViewEntity = new WebViewEntity();
            webViewEntity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/statement");
            webViewEntity.setTitle("平台规则条款");
            GoloIntentManager.startWorkCommonWebView1(this, webViewEntity);
        }

    }

    /**
     * Builds a chooser whose main entry is a gallery GET_CONTENT picker. It adds one camera entry
     * per installed capture app, each writing to a timestamped IMG_ file in Pictures/MyApp. Camera
     * entries are left out when CAMERA or WRITE_EXTERNAL_STORAGE is in mPermanentDenied. When
     * storage is in that list, only a toast is shown and no chooser opens. Results come back under
     * request code 1.
     */
    private void take() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApp");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(file.toString() + File.separator + "IMG_"
                + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(f);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                captureIntent, 0);
        // Each capture app gets its own explicit intent so that it shows as a separate chooser
        // entry. Every entry carries the same EXTRA_OUTPUT file.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        //相机或读写权限申请是否拒绝并勾选了不在询问
        boolean isPermanentDenied = false;
        //读写权限申请是否拒绝并勾选了不在询问
        boolean isStoragePermanentDenied = false;

        for (String permanentDenied : mPermanentDenied) {
            if (Manifest.permission.CAMERA.equals(permanentDenied)) {
                isPermanentDenied = true;
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permanentDenied)) {
                isPermanentDenied = true;
            }
        }

        if (!isPermanentDenied) {
            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[]{}));
        }

        for (String permanentDenied : mPermanentDenied) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permanentDenied)) {
                isStoragePermanentDenied = true;
            }
        }

        if (isStoragePermanentDenied) {
            showToast("请在应用权限中查看是否开启'存储或相机'权限\"");
        } else {
            startActivityForResult(chooserIntent, 1);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Gallery result: a cancel or missing data does nothing. Otherwise the content URI is
        // turned into a file path through RealPathFromUriUtils and passed on for compression and
        // upload.
        if (requestCode == 0) {
            //相册返回
            Uri resultUri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                resultUri = intent.getData();
            }
            if (resultUri != null) {
                File file = new File(RealPathFromUriUtils.getRealPathFromUri(this, resultUri));
                commitData(Uri.fromFile(file));
            }
        } else if (requestCode == 1) {
            //拍照返回
            if (resultCode == RESULT_OK) {
                // Camera result: the photo is read back from the fixed output.png in the external
                // cache directory, the same file cameraPic gave the camera through EXTRA_OUTPUT.
                // The returned intent is therefore not used here.
                String path = getExternalCacheDir().getPath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path, "output.png");
                    Uri cropImageUri = Uri.fromFile(file);
                    commitData(cropImageUri);
                }
            }
        } else if (requestCode == 201) {
            if (intent != null) {
                location = intent.getStringExtra("LOCATION");
                // Expects at least three slash-separated parts. Only the middle part is
                // URL-decoded, and it is the only part shown in tv_location.
                String[] split = location.split("/");
                String s = split[1];
                try {
                    //解码UTF-8格式的URL
                    s = URLDecoder.decode(s, "UTF-8");
                    location = split[0] + "/" + s + "/" + split[2];
                    tv_location.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ignoreBy(500) leaves images under 500 KB uncompressed. The filter exempts empty paths and
     * .gif files from compression. On success the resulting file is uploaded; on error a failure
     * toast is shown and src is left unchanged.
     */
    private void commitData(Uri uri) {
        //图片压缩处理
        Luban.with(this)
                .load(uri)
                .ignoreBy(500)
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart: ++");
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadHtmlImg(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("图片上传失败");
                    }
                }).launch();
    }


    /**
     * 邀请成为服务伙伴
     */
    private void completeSharerInfo(String location, String uid, String name, String phone, String remark, String roleId, String code) {
        location.split("/");
        // These form fields go in the request alongside the path: the uploaded image path under
        // "url" and a fixed type of "3".
        Map<String, String> m = new HashMap<>();
        m.put("url", src);
        m.put("type", "3");
        String url;
        // The remark segment is left out entirely when the remark is empty, so the path has one
        // segment fewer. Name and remark are Uri.encode'd because free text may contain spaces or
        // slashes, for example "A B" becomes "A%20B". The location and phone are inserted as they
        // are, and location's own slashes add segments to the path.
        if (TextUtils.isEmpty(remark)) {
            url = "repair/station/completeSharerInfo/" + location + "/" + uid + "/" + Uri.encode(name) + "/" + phone + "/" + roleId;
        } else {
            url = "repair/station/completeSharerInfo/" + location + "/" + uid + "/" + Uri.encode(name) + "/" + phone + "/" + Uri.encode(remark) + "/" + roleId;
        }
        NetWork.updateStatusOrDel(this, url, m, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int paramInt) {
                try {
                    BaseData bean = (BaseData) obj;
                    // Code "0" closes SelectRolesActivity through GoloActivityManager and then
                    // this screen. Any other code shows the server's busi_msg. A failed cast or
                    // null response is only logged.
                    if ("0".equals(bean.code)) {
                        GoloActivityManager.create().finishActivity(SelectRolesActivity.class);
                        finish();
                    } else if ("1".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "HttpResultCallBack: " + e.getMessage());
                }
            }
        });
    }

    private void uploadHtmlImg(File file) {
        HashMap<String, String> m = new HashMap<>();
        // The base parameters are added both to the query string and to the multipart form body.
        // The image goes in the form field named "file".
        HttpParamsUtils.putBaseParamas(m);
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/s_image_inout/uploadHtmlImg";
        url = HttpParamsUtils.appendParams(url, m);
        Log.d(TAG, "url: " + url);
        PostFormBuilder builder = OkHttpUtils.post().url(url)
                .params(m);
        builder.addFile("file", file.getName(), file);
        builder
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                showToast("图片上传失败");
            }

            @Override
            public void onResponse(String record, int i) {
                try {
                    UploadHtmlBean data = new Gson().fromJson(record, UploadHtmlBean.class);
                    // Code 0 stores the server path in src, which is what lets confirm pass. Any
                    // other code toasts busi_msg, and a JSON parse failure is only printed.
                    if (data.getCode() == 0) {
                        src = data.data.src;
                        Log.i(TAG, "onResponse: " + src);
                        // The preview loads the local compressed file rather than the server path,
                        // with icon_door_head as the default image.
                        String imgPath = Uri.fromFile(new File(file.getPath())).toString();
                        ImageLoad.imageDefaultLoad(imgPath, icon_door_head, R.mipmap.icon_door_head);
                    } else if (1 == data.getCode()) {
                        showToast(data.busi_msg);
                    } else {
                        showToast(data.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 底部弹出选择照片
     */
    private void showProfilePhoto() {
        // Option one requests type 1 (camera) and option two requests type 0 (gallery). Cancel
        // does nothing.
        DialogUtil.showPicSelect(context, new DialogUtil.DialogListener2() {
            @Override
            public void optionOne() {
                permissions(1);
            }

            @Override
            public void optionTwo() {
                permissions(0);
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * @param type 类型
     *             0 从本地相册获取
     *             1 拍照
     */
    public void permissions(int type) {
        // Below API 23, permissions are granted at install time, so the source opens straight
        // away. From 23 on, what the source needs must already be granted; otherwise the request
        // is made with the type as its code, and the source opens once it is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtils.hasPickPermissions(context, type)) {
                if (type == 0) {
                    localSelection();
                } else {
                    cameraPic();
                }
            } else {
                // The same four permissions are requested for both types. Only
                // PermissionUtils.hasPickPermissions decides whether the source may open.
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                        },
                        type);
            }
        } else {
            if (type == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 0 and 1 are handled. The grant is re-checked through
        // hasPickPermissions rather than grantResults, so a denial or partial grant simply opens
        // nothing.
        if ((requestCode == 0 || requestCode == 1) && PermissionUtils.hasPickPermissions(context, requestCode)) {
            if (requestCode == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        }
    }

    /**
     * Request code 0 routes the result to the gallery branch of onActivityResult. Any exception,
     * such as no app handling ACTION_PICK, is swallowed, and nothing opens.
     */
    private void localSelection() {
        try {
            //本地相册
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            //仅仅获取 从本地图库获取图片返回到本地 再传送给后台
            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }

    private void cameraPic() {
        //设置输出文件
        File outputImage = new File(context.getExternalCacheDir(), "output.png");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();

            //判断系统版本
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(context,
                        "com.zenmeno.share.maintenance.fileprovider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //设置filepath方向
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
