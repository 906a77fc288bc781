/*
 * Shows the signed-in technician's profile: a masked mobile number, a masked ID number, the
 * nickname and the avatar. Each row opens an editor, a phone-replacement dialog or the avatar
 * picker. Changing the avatar runs as a chain. The picker dialog sets imageType, and permissions()
 * either requests permissions or opens the gallery (request 0) or the camera (request 1).
 * onActivityResult sends the chosen image to a system crop screen (request 2), whose output Uri is
 * kept in mCutUri. When the crop succeeds, pictureCompression compresses that file and
 * updateImageTest uploads it, then updates the view, the application's user and shared
 * preferences.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ReplacePhoneActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.HeadPortrait;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.Displayer;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.widget.BottomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人信息界面
 */

public class MeTechnicianActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_identityCard;
    private EditText et_name;
    private EditText et_identityCard;
    private TextView tv_mobile;
    private CheckBox checkbox;
    /**
     * Taken once in onCreate and only read afterwards; onResume renders from this same object
     * rather than fetching the user again.
     */
    private UserInfoBean user;
    private TextView nick_name;
    /**
     * Written only by CutForPhoto; the camera path keeps its crop target in a local variable
     * instead.
     */
    private File cutfile;
    /**
     * Uri of the file the crop screen writes to, set by whichever Cut method built the last crop
     * intent; pictureCompression reads it after request 2 succeeds, so it must be set before the
     * crop starts.
     */
    private Uri mCutUri;
    private ImageView icon_door_head;
    /**
     * 0 means gallery and 1 means camera; it is stored in a field so onRequestPermissionsResult
     * can resume the same choice after the permission prompt.
     */
    private int imageType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_technician);
        // Must run before initViews, which reads the avatar URL from this object.
        user = MyApplication.getUser_2();
        initViews();
    }

    private void initViews() {

        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.rl_name).setOnClickListener(this);
        findViewById(R.id.rl_identityCard).setOnClickListener(this);
        // The avatar row and the avatar image get different actions in onClick: the row opens the
        // photo picker, the image opens MeTechnicianIconActivity.
        findViewById(R.id.rl_door_head).setOnClickListener(this);
        findViewById(R.id.icon_door_head).setOnClickListener(this);
        findViewById(R.id.rl_mobile).setOnClickListener(this);
        tv_identityCard = (TextView) findViewById(R.id.tv_identityCard);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        nick_name = (TextView) findViewById(R.id.tv_nick);
        icon_door_head = (ImageView) findViewById(R.id.icon_door_head);

        // Loads the saved avatar URL into the view, with the local drawable as the default image.
        ImageLoad.imageDefaultLoad(user.getUrl(), icon_door_head, R.mipmap.icon_door_head);
        ((TextView) findViewById(R.id.title_tv)).setText("个人资料");

    }

    @Override
    protected void onResume() {
        // The texts are set here, not in onCreate, so they are drawn again each time the screen
        // comes back from EditActivity or ReplacePhoneActivity.
        super.onResume();
        try {
            // 脱敏手机号

            if (!TextUtils.isEmpty(user.getMobile())) {
                // Keeps characters 0 to 2, adds four stars, then everything from index 7 on, so
                // "13812345678" shows as "138****5678"; numbers shorter than 11 characters are
                // shown in full.
                if (user.getMobile().length() >= 11) {
                    tv_mobile.setText(user.getMobile().substring(0, 3)
                            + "****" + user.getMobile().substring(7, user.getMobile().length()));
                } else {
                    tv_mobile.setText(user.getMobile());
                }
            }
            if (!TextUtils.isEmpty(user.identityCard)) {
                // Expects at least 14 characters: keeps the first 3 and everything from index 14,
                // with 11 stars between, so an 18-character number shows as 3 digits, 11 stars and
                // the last 4. Shorter values are not shown, and the nickname line still runs.
                if (user.identityCard.length() >= 14) {
                    tv_identityCard.setText(user.identityCard.substring(0, 3)
                            + "***********" + user.identityCard.substring(14, user.identityCard.length()));
                }
            }
            // Everything sits in one try block, so an exception in an earlier step is logged and
            // the later steps, this one included, are skipped.
            nick_name.setText(user.getNick_name());
        } catch (Exception e) {
            Log.e(TAG, "onStart: Exception" + e.getMessage());
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_back_iv) {
            finish();
        } else if (view.getId() == R.id.rl_name) {
            // Both rows open the same editor; the title and the last argument, the field key,
            // choose which value is edited.
            EditActivity.jumpStartActivity(context, "昵称或姓名", "1", "name");
        } else if (view.getId() == R.id.rl_identityCard) {
            EditActivity.jumpStartActivity(context, "身份证", "1", "identityCard");
        } else if (view.getId() == R.id.rl_door_head) {
            showProfilePhoto();
        } else if (view.getId() == R.id.icon_door_head) {
            startActivity(new Intent(this, MeTechnicianIconActivity.class));
        } else if (view.getId() == R.id.rl_mobile) {
            showReplacePhone();
        }

    }

    /**
     * 选择拍照图片对话框
     */
    private void showProfilePhoto() {
        // The first option chooses the camera and the second the gallery; cancel leaves imageType
        // and the avatar unchanged.
        DialogUtil.showPicSelect(context, new DialogUtil.DialogListener2() {
            @Override
            public void optionOne() {//拍照
                imageType = 1;
                permissions();

            }

            @Override
            public void optionTwo() {//相册选择
                imageType = 0;
                permissions();

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 动态获取 android 6.0 系统权限
     */
    public void permissions() {
        // Runtime permissions exist only from API 23; below that they are granted at install, so
        // the chosen source opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // The check is given imageType, so it can depend on the chosen source.
            if (PermissionUtils.hasPickPermissions(context, imageType)) {
                if (imageType == 0) {
                    localSelection();
                } else { //图片类型为 0 时打开系统相册，1 时打开系统相机
                    cameraPic();
                }
            } else {
                // If a needed permission is missing, this only sends the request, with request
                // code 0; onRequestPermissionsResult comes back here once it is granted.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.CAMERA}, 0);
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
        // Calls permissions() again only when the check now passes; if any permission is denied,
        // nothing further happens and the user must tap the row again.
        if (requestCode == 0 && PermissionUtils.hasPickPermissions(context, imageType)) {
            permissions();
        }
    }

    /**
     * 进入本地相册挑选图片
     */
    private void localSelection() {
        try {
            // ACTION_PICK with an image type lets a gallery app choose one picture; its Uri comes
            // back under request code 0.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");             //该设置设置调用系统相册
            // An exception here, such as no app handling the intent, is swallowed, so no message
            // is shown.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }


    /**
     * 启动相机拍照
     */
    private void cameraPic() {
        // The camera writes its full-size photo to output.png in the app's external cache; the
        // file is deleted and recreated so each capture starts from an empty file.
        File insuranceFile = new File(context.getExternalCacheDir(), "output.png");
        Uri rawUri;
        try {
            if (insuranceFile.exists()) {
                insuranceFile.delete();
            }
            insuranceFile.createNewFile();
            if (Build.VERSION.SDK_INT >= 24) {
                rawUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", insuranceFile);
            } else {
                rawUri = Uri.fromFile(insuranceFile);
            }
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, rawUri);
            // onActivityResult rebuilds this same path from getExternalCacheDir() and "output.png"
            // rather than reading the result intent, because the camera writes to EXTRA_OUTPUT.
            startActivityForResult(pictureIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the gallery pick, 1 the camera capture, 2 the crop; both 0 and 1
        // lead into a crop under code 2.
        switch (requestCode) {
            case 0://相册选择回调
                if (resultCode == RESULT_OK) {
                    try {
                        // If data is null, the NullPointerException thrown here is caught and
                        // shows the crop-failed toast.
                        if (!TextUtils.isEmpty(data.getDataString())) {
                            startActivityForResult(CutForPhoto(data.getData()), 2);
                        }
                    } catch (Exception e) {
                        showToast("图片裁剪失败");
                    }
                }
                break;
            case 1://相机拍照回调
                if (resultCode == RESULT_OK) {
                    // Same directory and file name that cameraPic used for EXTRA_OUTPUT.
                    String filePath = getExternalCacheDir().getPath(); //拍照生成的图片所在目录
                    String name = "output.png";
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            startActivityForResult(CutForCamera(filePath, name), 2);
                        } catch (Exception e) {
                            showToast("图片裁剪失败");
                        }
                    }
                }

                break;
            case 2:  //剪切成功回调
                if (resultCode == RESULT_OK) {
                    // Only a confirmed crop goes on to compression and upload; cancelling the crop
                    // leaves the avatar unchanged.
                    pictureCompression();
                }
                break;
        }

    }

    /**
     * 选择相册后剪切
     *
     * @param data 获得的图片路径
     * @return
     */
    @NonNull
    private Intent CutForPhoto(Uri data) {
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            //获取路径名
            cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "pic.png");
            //如果存在则删除
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: "+cutfile.getPath());
            }
            //创建文件
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: "+cutfile.toString());
            //地址转换
            Uri uri = Uri.fromFile(cutfile);
            //将path路径保存下来
            mCutUri = uri;
            Log.d(TAG, "mCameraUri: "+mCutUri.toString());
            //设置可裁剪
            intent.putExtra("crop", true);
            //aspectX,aspectY 裁剪宽高比
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //outputX,outputY is the clip height and width,单位像素
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            //缩放
            intent.putExtra("scale", true);
            //不以Bitmap对象返回
            intent.putExtra("return-data", false);
            //输入图片
            if (data != null) {
                // The gallery Uri is passed unchanged as the image to crop.
                intent.setDataAndType(data, "image/*");
            }
            //输出到指定路径
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            intent.putExtra("noFaceDetection", true);
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 进入剪切图片界面
     * String本地路径部分
     * String文件名部分
     *
     * @return
     */
    @NonNull
    private Intent CutForCamera(String filePath, String name) {
        //直接裁剪
        try {
            //创建文件
            File insuranceFile = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.png");
            if (insuranceFile.exists()) {
                insuranceFile.delete();
            }
            insuranceFile.createNewFile();

            Intent intent = new Intent("com.android.camera.action.CROP");
            File file = new File(filePath, name);
            Uri uriA;
            //7.0 及以上需通过 FileProvider 共享文件
            if (Build.VERSION.SDK_INT >= 24) {
                // Lets the crop app read the FileProvider content Uri; without this grant it could
                // not open the camera photo.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriA = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", file);
            } else {
                uriA = Uri.fromFile(file);
            }
            Uri uri = Uri.fromFile(insuranceFile);
            //将path路径保存下来
            mCutUri = uri;
            //设置可裁剪
            intent.putExtra("crop", true);
            //aspectX,aspectY 裁剪宽高比
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //outputX,outputY is the clip height and width,单位像素
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            //缩放
            intent.putExtra("scale", true);
            //不以Bitmap对象返回
            intent.putExtra("return-data", false);
            //输入图片
            if (uriA != null) {
                intent.setDataAndType(uriA, "image/*");
            }
            //输出到指定路径
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            intent.putExtra("noFaceDetection", true);
            // Asks the crop app to encode its output as JPEG.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 剪切后照片压缩处理
     */
    private void pictureCompression() {
        //添加到相册
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Announces the cropped file to the media scanner before it is compressed.
        scannerIntent.setData(mCutUri);
        sendBroadcast(scannerIntent);
        try {
            Luban.with(context)
                    .load(mCutUri)                                   //传入要压缩的图片
                    .ignoreBy(150)                                  // 忽略不压缩图片的大小
                    .setCompressListener(new OnCompressListener() { //设置回调

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Only a successful compression reaches the upload; onError is empty,
                            // so a failed compression changes nothing and shows no message.
                            updateImageTest(file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }).launch();                                    //启动压缩
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传头像
     *
     * @param paths
     */
    private void updateImageTest(String paths) {
        final File file = new File(paths);


        // The request carries user_id and the base parameters; the signature is computed over this
        // map before "sign" is added, so the signature never covers itself and must be computed
        // after every other put.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        HttpParamsUtils.putBaseParamas(map);
        String sign = HttpParamsUtils.getRequestSign(map);
        map.put("sign", sign);
        // The same map is sent twice: as the query string built here and as form fields through
        // params(map).
        String appendParams = HttpParamsUtils.appendParams(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/user/setface", map);
        Log.d(TAG, "url: " + appendParams);
        OkHttpUtils.post()
                .url(appendParams)
                .params(map)
                .addFile("pic", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a network failure the user sees the generic error text, and the
                        // compressed file is deleted.
                        GoloProgressDialog.dismissProgressDialog(MeTechnicianActivity.this.context);
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.net_request_error));
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        GoloProgressDialog.dismissProgressDialog(MeTechnicianActivity.this.context);
                        Log.d(TAG, "onResponse: " + response);
                        try {

                            HeadPortrait headPortrait = new Gson().fromJson(response, HeadPortrait.class);
                            // Code 0 means success. The new URL is shown at once, stored on the
                            // application's user and saved under the "userHeader" preference key.
                            if (headPortrait.getCode() == 0) {
                                showToast(context.getResources().getString(R.string.head_image));
                                showHeadImage(headPortrait.getData().getUrl());
                                MyApplication.getInstance().user.setUrl(headPortrait.getData().getUrl());
                                SharedPreference.getInstance().saveString(context, "userHeader", user.getUrl());
                            } else if (1 == headPortrait.getCode()) {
                                showToast(headPortrait.getBusi_msg());
                                if ("2000013".equals(headPortrait.getBusi_code())) {
                                    showActivity(context, LoginActivity.class);
                                }
                            } else {
                                showToast(headPortrait.getBusi_msg());
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed is only logged; the file is still
                            // deleted below.
                            e.printStackTrace();
                        }
                        // The compressed file is deleted after every response, whatever its code,
                        // just as in onError.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
    }

    /**
     * 显示处理的头像
     *
     * @param pathPic
     */
    private void showHeadImage(String pathPic) {

        // An empty URL leaves the current avatar in place instead of showing the default image.
        if (!TextUtils.isEmpty(pathPic)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()

                    .displayer(new Displayer(0))
                    .showImageOnLoading(R.drawable.square_default_head)
                    .showImageForEmptyUri(R.drawable.square_default_head)
                    .showImageOnFail(R.drawable.square_default_head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(pathPic, icon_door_head, options);
        }
    }


    /**
     * Shows a bottom dialog with a replace-phone option. Tapping the background frame or cancel
     * only closes it, while replace closes it and opens ReplacePhoneActivity. The masked number is
     * drawn again in onResume when the user returns.
     */
    private void showReplacePhone() {
        View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_replace_phone, null);
        RelativeLayout frame = (RelativeLayout) view1.findViewById(R.id.frame);
        TextView tvReplacePhone = (TextView) view1.findViewById(R.id.tv_replace_phone);
        TextView tvCancel = (TextView) view1.findViewById(R.id.cancel_btn2);

        // setCanCancel(true) is passed to the dialog builder, alongside the background and cancel
        // taps that dismiss it.
        final BottomDialog dialog = new BottomDialog.Builder(context)
                .setCanCancel(true)
                .setContentView(view1)
                .build();
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvReplacePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the new activity starts, so it is not left open
                // on return.
                dialog.dismiss();
                Intent intent = new Intent(context, ReplacePhoneActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

}
