/*
 * Runs the user-center screen: it shows the signed-in user's avatar, nickname, certification,
 * deposit and binding state, and routes row taps to other screens. onResume fills the views from
 * the cached user in MyApplication and from SharedPreference, then asks the server for user info.
 * A new avatar is picked from the gallery or the camera, cropped 1:1 by the system crop activity
 * into the file behind mCutUri, compressed with Luban and uploaded as multipart. Request codes 0
 * (gallery), 1 (camera) and 2 (crop) chain these steps through onActivityResult. Device-operation
 * certification opens a popup whose code is checked by the server before
 * DeviceCertificationActivity starts.
 */
package com.zenmeno.share.maintenance.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.DeviceCertificationActivity;
import com.zenmeno.share.maintenance.activity.ModifyNameActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.OrderActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.ReplacePhoneActivity;
import com.zenmeno.share.maintenance.activity.SecurityInformationActivity;
import com.zenmeno.share.maintenance.activity.SoftwareSettingsActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.HeadPortrait;
import com.zenmeno.share.maintenance.bean.WsOrderInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人中心
 */

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserCenterActivity";

    private RelativeLayout rlTitleBarBack;
    private ImageView ivTitleBarLeft;
    private TextView tvTitleBarTitle;
    private ImageView ivTitleBarRight;
    private LinearLayout lyBackgroud;
    private ImageView ivHeadPic;
    private TextView tvNicheng;
    private RelativeLayout rlRealNameAuthentication;
    private RelativeLayout rlMaintenanceCertification;
    private TextView tvRealNameState;
    private RelativeLayout rlMyDeposit;
    private TextView tvDepositState;
    private RelativeLayout rlSecurityCenter;
    private TextView tvMobileState;
    private TextView tvEmailState;
    private PopupWindow popupWindow;
    /**
     * Source of the next avatar: 0 means gallery, 1 means camera. It is set by the picture dialog
     * and read by permissions() and onRequestPermissionsResult.
     */
    private int imageType = 0;
    /**
     * File URI that the crop activity writes its output to. CutForPhoto or CutForCamera sets it,
     * and pictureCompression later reads the cropped image from it.
     */
    private Uri mCutUri;
    private ImageView ivModifyName;
    private RelativeLayout rlMobile;
    private RelativeLayout rlEmail;
    //保证金是否已缴纳
    private boolean isPayDeposit = false;
    private String imageUrl = "";
    private WsOrderInfo order;
    private RelativeLayout rlMyOrder;
    private File file;
    private File cutfile;
    private RelativeLayout rlDeviceCertification;
    private TextView tvCertifiedTechnician;
    private boolean isTailoring = false;


    /**
     * init() runs here, before the first onResume, so the views are bound and ImageLoader is
     * initialised before setData touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initView(this, R.string.user_center);
        init();
        getIntent();
    }


    @Override
    protected void onResume() {
        // Each resume goes back to the gallery default. The picture dialog sets the real value
        // again just before permissions() runs.
        imageType = 0;
        super.onResume();
        // Cached data is shown first so the screen is filled before the server reply arrives, or
        // whether or not one ever arrives.
        setData();
        // isLogout is the flag that this class's own logout branches set to true. When it is set,
        // the screen closes instead of asking the server for user info.
        if (SharedPreference.getInstance().getBoolean(context, "isLogout", false)) {
            Log.d(TAG,"CSP: wyc");
            finish();
        } else {
            Log.d(TAG,"CSP: user");
            getUserInfo();
        }


    }

    /**
     * 初始化View
     */
    private void init() {
        rlTitleBarBack = (RelativeLayout) findViewById(R.id.rl_title_bar_back);
        ivTitleBarLeft = (ImageView) findViewById(R.id.iv_title_bar_left);
        tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        ivTitleBarRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        lyBackgroud = (LinearLayout) findViewById(R.id.ly_background);

        ivHeadPic = (ImageView) findViewById(R.id.iv_head_pic);
        tvNicheng = (TextView) findViewById(R.id.tv_nicheng);
        rlRealNameAuthentication = (RelativeLayout) findViewById(R.id.rl_real_name_authentication);
        tvRealNameState = (TextView) findViewById(R.id.tv_real_name_state);
        tvCertifiedTechnician = (TextView) findViewById(R.id.tv_technician_certified);
        tvDepositState = (TextView) findViewById(R.id.tv_deposit_state);
        tvMobileState = (TextView) findViewById(R.id.tv_binding_mobile);
        tvEmailState = (TextView) findViewById(R.id.tv_binding_email);

        rlMaintenanceCertification = (RelativeLayout) findViewById(R.id.rl_maintenance_certification);
        rlMyDeposit = (RelativeLayout) findViewById(R.id.rl_myDeposit);
        rlMyOrder = (RelativeLayout) findViewById(R.id.rl_myOrder);
        rlSecurityCenter = (RelativeLayout) findViewById(R.id.rl_security_center);
        rlDeviceCertification = (RelativeLayout) findViewById(R.id.rl_device_operate_certification);
        rlMobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        ivModifyName = (ImageView) findViewById(R.id.iv_modify_name);


        ivHeadPic.setOnClickListener(this);
        ivModifyName.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlSecurityCenter.setOnClickListener(this);
        rlRealNameAuthentication.setOnClickListener(this);
        rlMaintenanceCertification.setOnClickListener(this);
        rlMyDeposit.setOnClickListener(this);
        rlMyOrder.setOnClickListener(this);
        rlDeviceCertification.setOnClickListener(this);


        findViewById(R.id.rl_software_settings).setOnClickListener(this);

        // ImageLoader must be initialised before showHeadImage calls displayImage. Here that
        // happens in onCreate, ahead of setData in onResume.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        //将配置信息写入imageloader类
        ImageLoader.getInstance().init(configuration);

        //根据不同语言类型选择是否显示邮箱，大陆的不显示，港台和海外的显示
        if (TextUtils.equals(LanguageUtils.getlanguage(), "zh-cn")) {
            // Only the exact string zh-cn takes this branch. Any other language value shows the
            // email row and hides the mobile row.
            rlMobile.setVisibility(View.VISIBLE);
            rlEmail.setVisibility(View.GONE);
        } else {
            rlEmail.setVisibility(View.VISIBLE);
            rlMobile.setVisibility(View.GONE);
        }

    }

    /**
     * 设置对应的数据
     */
    private void setData() {
        // If there is no cached user, every user field keeps its layout default. The deposit text
        // below is still set.
        if (MyApplication.getInstance().getUser_2() != null) {
            showHeadImage(MyApplication.getInstance().getUser_2().getUrl());
            tvNicheng.setText(MyApplication.getInstance().getUser_2().getNick_name());
            String status = MyApplication.getInstance().getUser_2().getStatus();
            //认证状态（0：未认证，1：审核通过 ， 2：拒绝）
            if (!TextUtils.isEmpty(status)) {
                // A non-empty status other than "0", "1" or "2" matches no branch, so the text
                // keeps whatever it showed before.
                if (status.equals("0")) {
                    tvCertifiedTechnician.setText(R.string.uncertified);
                } else if (status.equals("1")) {
                    tvCertifiedTechnician.setText(R.string.authenticated);
                } else if (status.equals("2")) {
                    tvCertifiedTechnician.setText(R.string.be_rejected);
                }
            } else {
                tvCertifiedTechnician.setText(R.string.uncertified);
            }

            // A bound mobile shows the number itself. Anything other than the exact string "1",
            // including null, shows "unbound". The email row follows the same rule.
            if ("1".equals(MyApplication.getInstance().getUser_2().getIs_bind_mobile())) {
                tvMobileState.setText(MyApplication.getInstance().getUser_2().getMobile());
            } else {
                tvMobileState.setText(R.string.unbound);
            }

            if ("1".equals(MyApplication.getInstance().getUser_2().getIs_bind_email())) {
                tvEmailState.setText(MyApplication.getInstance().getUser_2().getEmail());
            } else {
                tvEmailState.setText(R.string.unbound);
            }
        }

        // The paid flag is also kept in isPayDeposit, because onClick uses it to choose the
        // deposit screen.
        isPayDeposit = SharedPreference.getInstance().getBoolean(this, "is_payment_deposit", false);
        if (isPayDeposit) {
            tvDepositState.setText("¥" + SharedPreference.getInstance().getString(this, "deposit_amount", "0"));
        }
        //0-未交，2-退款中，其他显示金额
        if (SharedPreference.getInstance().getInt(this, "deposit_state", 0) == 2) {
            // deposit_state decides the final text. With state 1 and deposit_amount "300" the text
            // is "¥300". With state 2 it is "退款中" even when the paid flag is true. With state 0 it
            // is the unpaid string.
            tvDepositState.setText("退款中");
        } else if (SharedPreference.getInstance().getInt(this, "deposit_state", 0) == 0) {
            tvDepositState.setText(R.string.unpaid);
        } else {
            tvDepositState.setText("¥" + SharedPreference.getInstance().getString(this, "deposit_amount", "0"));
        }
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case opens a screen or a dialog. Rows not listed here fall through to default and
        // do nothing.
        switch (view.getId()) {
            case R.id.iv_head_pic://头像
                showProfilePhoto();
                break;
            case R.id.iv_modify_name://昵称
                intent = new Intent(this, ModifyNameActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_maintenance_certification://维修认证
                // The certification page URL carries the cached user's id, channel_id=2 and
                // client_type=android as query parameters, and opens in the in-app web view.
                String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "system?action=technician_apply.technician_validate&user_id=" + MyApplication.getInstance().getUser_2().getUser_id() + "&channel_id=2&client_type=android";
                WebViewEntity entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle(R.string.maintenance_certification + "");
                GoloIntentManager.startWebView(this, entity);
                break;
            case R.id.rl_myDeposit:
                // Routing example: paid, or state 2, opens MyDepositActivity. Unpaid with state 0
                // opens PayDepositActivity with from=payDeposit. Unpaid with any other state, such
                // as 1, opens nothing.
                if (isPayDeposit) {
                    intent = new Intent(context, MyDepositActivity.class);
                    startActivity(intent);
                    return;
                } else if (SharedPreference.getInstance().getInt(this, "deposit_state", 0) == 2) {
                    intent = new Intent(context, MyDepositActivity.class);
                    startActivity(intent);
                    return;
                }
                //0-未交
                if (SharedPreference.getInstance().getInt(this, "deposit_state", 0) == 0) {
                    intent = new Intent(context, PayDepositActivity.class);
                    intent.putExtra("from", "payDeposit");
                    startActivity(intent);
                }
                break;
            case R.id.rl_myOrder:
                intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_security_center://账号安全
                intent = new Intent(this, SecurityInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_software_settings://软件设置
                intent = new Intent(this, SoftwareSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_mobile://手机
                intent = new Intent(this, ReplacePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_email://邮箱
                intent = new Intent(this, ReplaceEmailActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_device_operate_certification://设备操作认证
                showDeviceCertificationCode();
                break;
            default:
                break;
        }
    }

    /**
     * 设置头像
     */
    private void showProfilePhoto() {
        // Option one sets imageType to 1, which means camera. Option two sets it to 0, which means
        // gallery. Each then goes through the permission check before the picker opens. Cancel
        // does nothing.
        DialogUtil.showPicSelect(UserCenterActivity.this, new DialogUtil.DialogListener2() {
            @Override
            public void optionOne() {
                imageType = 1;
                permissions();
            }

            @Override
            public void optionTwo() {
                imageType = 0;
                permissions();
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * 打开本地相册选择照片
     */
    private void localSelection() {
        // Results come back to onActivityResult under request code 0. Any exception, such as
        // having no app that handles ACTION_PICK, is caught and nothing opens.
        try {
            //打开本地相册选择照
            Intent intent = new Intent(Intent.ACTION_PICK);
            //设置选择类型为图片类型
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } catch (Exception e) {

        }

    }

    /**
     * 调用拍照和本地相册 返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code tells which step has finished. Codes 0 and 1 start the crop step under
        // code 2, and code 2 starts compression and upload. A result other than RESULT_OK
        // dismisses popupWindow when it exists.
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        switch (requestCode) {
            case 0://相册返回后调用系统裁剪
                try {
                    if (resultCode == RESULT_OK) {
                        // An empty data string means no image was picked, so no crop starts. A
                        // null data intent throws into the catch below.
                        if (!TextUtils.isEmpty(data.getDataString())) {
                            startActivityForResult(CutForPhoto(data.getData()), 2);
                        }
                    } else {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                break;
            case 1://拍照
                if (resultCode == RESULT_OK) {
                    // The camera wrote output.png into the external cache dir in cameraPic, so the
                    // crop is pointed at that same directory and file name.
                    path = getExternalCacheDir().getPath();
                    if (!TextUtils.isEmpty(path)) {
                        Intent cutIntent = CutForCamera(path, "output.png");
                        if (cutIntent != null) {
                            startActivityForResult(cutIntent, 2);
                        }
                    }
                } else {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                break;
            case 2:
                // At this point the crop output is in the file behind mCutUri, set by whichever
                // crop builder ran.
                if (resultCode == RESULT_OK) {
                    pictureCompression();
                } else {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * 照片压缩处理
     */
    private void pictureCompression() {
        // Asks the media scanner to index the cropped file so it shows up to other apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mCutUri));
        try {
            // Luban compresses in the background. Images under 150 KB are passed through as they
            // are. Only onSuccess moves on to the upload, while start and error are ignored.
            Luban.with(this)
                    .load(mCutUri)
                    .ignoreBy(150)//小于150Kb的图片被忽略
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            updateImageTest(file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }).launch();
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示头像
     *
     * @param url
     */
    private void showHeadImage(String url) {
        // An empty or null URL leaves the current picture in place instead of showing the
        // placeholder.
        if (!TextUtils.isEmpty(url)) {
            // The default head image is shown while loading, for an empty URI and on failure. The
            // result is cached in memory and on disk, EXIF rotation is applied, and corners are
            // rounded with radius 20.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.square_default_head)
                    .showImageForEmptyUri(R.drawable.square_default_head)
                    .showImageOnFail(R.drawable.square_default_head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20)) // 这个是设置圆角图片
                    .build();
            ImageLoader.getInstance().displayImage(url, ivHeadPic, options);
        }
    }

    /**
     * 自定义相机选择照片
     */
    private void cameraPic() {
        // Any old output.png is deleted and a fresh empty file is created, so the camera always
        // writes into a new file at the path that case 1 of onActivityResult rebuilds.
        File cameraFile = new File(getExternalCacheDir(), "output.png");
        try {

            if (cameraFile.exists()) {
                cameraFile.delete();
            }
            cameraFile.createNewFile();
            Uri mCameraUri;

            if (Build.VERSION.SDK_INT >= 24) {
                mCameraUri = FileProvider.getUriForFile(

                        this, "com.zenmeno.share.maintenance.fileprovider", cameraFile);

            } else {
                mCameraUri = Uri.fromFile(cameraFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            // The photo result returns under request code 1, and the image lands in the
            // EXTRA_OUTPUT file, not in the result intent.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 调用系统裁剪图片
     *
     * @param mSelectUri
     * @return
     */
    @NonNull
    private Intent CutForPhoto(Uri mSelectUri) {
        // Builds the system crop intent for an image picked from the gallery. The output goes to
        // pic.png in the external storage root, and mCutUri is set to that file.
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The same file name is reused on every call, so the previous crop is deleted before a
            // new empty file is created.
            cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "pic.png");
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + cutfile.toString());
            mCutUri = Uri.fromFile(cutfile);
            Log.d(TAG, "mCameraUri: " + mCutUri.toString());
            //设置裁剪
            intent.putExtra("crop", true);
            //裁剪宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //裁剪图片大小
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            // The crop is a 1:1 square scaled to 200 by 200 pixels. return-data false makes the
            // crop app write to EXTRA_OUTPUT instead of returning a bitmap in the intent.
            intent.putExtra("scale", true);
            //设置是否返回数据
            intent.putExtra("return-data", false);
            // A null URI leaves the intent with no data, so the crop app gets no source image.
            if (mSelectUri != null) {
                intent.setDataAndType(mSelectUri, "image/*");
            }
            if (mCutUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
            }
            intent.putExtra("noFaceDetection", true);//不使用人脸识别
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only when the output file cannot be created. Case 0 of onActivityResult
        // then passes null into startActivityForResult inside its try block.
        return null;
    }

    /**
     * 调用系统裁剪
     *
     * @param path 图片的地址
     * @param name 图片的名称
     * @return
     */
    @NonNull
    private Intent CutForCamera(String path, String name) {
        // Builds the crop intent for the camera photo at path/name. The output goes to
        // cutcamera.png in the external storage root, and mCutUri points there.
        try {
            //直接裁剪
            File cutFile = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.png");
            if (cutFile.exists()) {
                cutFile.delete();
            }
            cutFile.createNewFile();
            //调用系统裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            //拍照保存图片的文件
            File cameraFile = new File(path, name);
            Uri mOriginalUri;
            // On API 24 and up, the source is a FileProvider URI. FLAG_GRANT_READ_URI_PERMISSION
            // gives the crop app temporary read access to it.
            if (Build.VERSION.SDK_INT >= 24) {
                //添加读取权限 临时权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mOriginalUri = FileProvider.getUriForFile(this, "com.zenmeno.share.maintenance.fileprovider", cameraFile);

            } else {
                mOriginalUri = Uri.fromFile(cameraFile);
            }
            // The crop output stays a file URI in the shared storage root, unlike the content URI
            // used for the source.
            mCutUri = Uri.fromFile(cutFile);
            //设置裁剪
            intent.putExtra("crop", true);
            //裁剪宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //裁剪图片大小
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            //设置是否返回数据
            intent.putExtra("return-data", false);
            if (mOriginalUri != null) {
                intent.setDataAndType(mOriginalUri, "image/*");
            }
            if (mCutUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
            }
            intent.putExtra("noFaceDetection", true);//不使用人脸识别
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 文件上传
     */
    private void updateImageTest(String srcPath) {
        // Uploads the compressed avatar to repair/user/setface. On success it updates the
        // on-screen image, the cached user's URL and the userHeader preference. The local
        // compressed file is deleted after either callback.
        final File file = new File(srcPath);
        Map<String, String> map = new HashMap<>();
        map.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        HttpParamsUtils.putBaseParamas(map);
        // The sign is computed from the map as it stands, so it has to be added after user_id and
        // the base parameters. Adding any field later would leave that field out of the signature.
        map.put("sign", HttpParamsUtils.getRequestSign(map));
        // The same parameters go both into the query string and into the multipart form fields
        // below.
        String url = HttpParamsUtils.appendParams(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/user/setface", map);
        Log.d(TAG, "url: " + url);
        // The image is sent as the multipart part "pic" under its own file name. The callbacks run
        // after the request completes, so this method returns at once.
        OkHttpUtils
                .post()
                .url(url)
                .params(map)
                .addFile("pic", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure dismisses the progress dialog, shows the generic
                        // network error and deletes the compressed file.
                        GoloProgressDialog.dismissProgressDialog(context);
                        e.printStackTrace();
                        showToast(context.getResources().getString(R.string.net_request_error));
                        if (file.exists()) {
                            file.delete();
                        }

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        Log.d(TAG, "onResponse: " + s);
                        try {
                            Gson gson = new Gson();
                            HeadPortrait headPortrait = gson.fromJson(s, HeadPortrait.class);
                            // Code 0 means success. The returned URL replaces the shown avatar and
                            // is saved in the user held by MyApplication and in the userHeader
                            // preference.
                            if ((headPortrait).getCode() == 0) {
                                showToast(context.getResources().getString(R.string.head_image));
                                showHeadImage(headPortrait.getData().getUrl());
                                MyApplication.getInstance().user.setUrl(headPortrait.getData().getUrl());
                                SharedPreference.getInstance().saveString(context, "userHeader", MyApplication.getInstance().user.getUrl());
                            } else {

                                // Code 1 shows busi_msg. Any other code shows msg.
                                if (1 == (headPortrait).getCode()) {
                                    showToast(headPortrait.getBusi_msg());
                                    if ("2000013".equals(headPortrait.getBusi_code())
                                            ) {
                                        // This busi_code clears the mobile, WeChat and auto login
                                        // flags, sets isLogout, opens LoginActivity and closes
                                        // this screen. getUserInfo handles the same code the same
                                        // way.
                                        SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                                        SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                                        SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                                        SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                                        UserCenterActivity.this.showActivity(context, LoginActivity.class);
                                        finish();
                                    }
                                } else {
                                    showToast(headPortrait.getMsg());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The compressed file is deleted even when parsing throws, because this
                        // runs after the catch.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
        // This runs as soon as the request is queued, not after the response.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * 看后台系统设置的权限，判断是否单个还是全部获取
     */
    public void permissions() {
        // From Android M up, the picker opens only if phone state, storage write and camera are
        // all granted. Otherwise permissions are requested, and onRequestPermissionsResult opens
        // the picker afterwards. Below M, the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    ) {

                if (imageType == 0) {
                    localSelection();
                } else {
                    cameraPic();
                }
            } else {
                // Request code 0. The request also lists INTERNET, which is not part of the check
                // above.
                ActivityCompat.requestPermissions(context,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        0);
            }
        } else {
            if (imageType == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whether the result counts as granted is left to PermissionUtils. The picker follows the
        // imageType stored before the request.
        if (PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults)) {
            if (imageType == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        } else {
            showToast(context.getResources().getString(R.string.permissions_lack));
        }
    }


    //输入管理员识别码的弹出框
    private PopupWindow window;

    /**
     * 显示输入管理员识别码弹出框
     */
    private void showDeviceCertificationCode() {

        // A new content view is inflated on every call, so the input field and button listeners
        // are fresh each time. The PopupWindow object is created once and reused.
        View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_device_certification_code, null);
        // The window fills the screen and is shown centered over this screen's certification row.
        if (null == window) {
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        window.setContentView(view);
        window.setFocusable(true);
        // This ARGB color has alpha 0xB0, which is 176 of 255, so the screen behind stays partly
        // visible.
        ColorDrawable horizontal = new ColorDrawable(0xB0000000);
        window.setBackgroundDrawable(horizontal);
        window.setOutsideTouchable(true);
        window.showAtLocation((View) findViewById(R.id.rl_device_operate_certification), Gravity.CENTER, 0, 0);
        // Any touch that reaches the root view without a child consuming it dismisses the window.
        // Returning false does not consume the event.
        view.setOnTouchListener(new View.OnTouchListener() {//主要用于点击外部Popupwindow将其消失
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });
        final EditText etDevicePassword = (EditText) view.findViewById(R.id.et_device_certification_code);
        // The field is cleared on open, on cancel and before each check, so the code is never left
        // in the field.
        etDevicePassword.setText("");

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etDevicePassword.setText("");
                window.dismiss();
            }
        });


        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed first, so a code made only of spaces counts as empty and
                // shows the prompt toast.
                String password = etDevicePassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.please_input_management_identification_code);
                } else {
                    etDevicePassword.setText("");
                    checkPassword(password);
                }
            }
        });
    }


    /**
     * Sends the entered code together with the user's id as mechanicCode to
     * repair/uploadDeviceVideo/checkPassword. Only a code of "0" in the reply closes the popup and
     * opens DeviceCertificationActivity.
     */
    private void checkPassword(String password) {

        Map<String, String> map = new HashMap<>();
        // With no cached user, LoginActivity opens and no request is sent.
        if (MyApplication.getInstance().user == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        map.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
        map.put("password", password);

        HttpRequest.post(this, "repair/uploadDeviceVideo/checkPassword", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "checkPassword: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The code is read as a string, so both a JSON string "0" and a number 0
                    // match. A missing key throws into the catch, which only prints the stack
                    // trace.
                    if ("0".equals(jsonObject.getString("code"))) {

                        if (null != window && window.isShowing()) {
                            window.dismiss();
                        }

                        Intent intent = new Intent(context, DeviceCertificationActivity.class);
                        startActivity(intent);

                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        // For codes other than "0" and "1", the msg field is shown.
                        showToast(jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void myOnError(String e) {
                // A transport failure shows the generic network error and leaves the popup open.
                showToast(context.getResources().getString(R.string.net_request_error));

            }
        });
    }

    //获取用户信息
    private void getUserInfo() {

        // Checks the current user against repair/user/getUserInfo using MyApplication.USER_ID. It
        // runs on every resume when isLogout is not set.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", MyApplication.getInstance().USER_ID);
        HttpRequest.post(this, "repair/user/getUserInfo", map, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e(TAG, "getUserInfo: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On success the response is only logged, so the screen keeps what setData
                    // filled in from the cache.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");

                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                        // This busi_code starts the same logout sequence as the avatar upload: it
                        // clears the login flags, sets isLogout, opens LoginActivity and finishes
                        // this screen.
                        if ("2000013".equals(jsonObject.getString("busi_code"))
                                ) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            UserCenterActivity.this.showActivity(context, LoginActivity.class);
                            finish();
                        }
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("getUserInfo",e.getMessage());
                }
            }
            // Network errors are ignored here, so the screen stays as setData left it.
            @Override
            public void myOnError(String e) {


            }
        });


    }
}
