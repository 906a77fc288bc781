/*
 * Lets the signed-in user replace their profile picture. Tapping the avatar opens a source dialog,
 * then permissions() checks access and launches the gallery (request 0) or the camera (request 1).
 * Each result goes to the system crop screen (request 2) as a 200x200 square, then
 * pictureCompression runs Luban and updateImageTest uploads the file as part "pic" to the setface
 * endpoint. imageType carries the chosen source across the permission round trip, and mCutUri
 * carries the crop output location from the intent builders to the compression step. On success
 * the new URL is displayed and stored on the application user.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.HeadPortrait;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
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

public class MeTechnicianIconActivity extends BaseActivity implements View.OnClickListener {
    //头像
    private ImageView icon_door_head;
    /**
     * Read once in onCreate; its URL seeds the avatar before any upload happens.
     */
    private UserInfoBean user;
    /**
     * Set by the dialog before permissions() runs, and read again when the permission result
     * returns, so it must survive the round trip.
     */
    private int imageType = 0;   //0-sdcard  1-camera
    /**
     * Crop output file for the gallery path; it is recreated empty before every crop.
     */
    private File cutfile;
    /**
     * Location of the most recently prepared crop output, from either CutForPhoto or CutForCamera;
     * pictureCompression reads it after request 2 succeeds.
     */
    private Uri mCutUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_technician_icon);
        /** 状态栏设置 **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out under a transparent status bar so the header
            // image reaches the top of the screen.
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // initViews reads this user's URL straight away, so the user must be fetched before it
        // runs.
        user = MyApplication.getInstance().getUser_2();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.icon_door_head).setOnClickListener(this);
        icon_door_head = (ImageView) findViewById(R.id.icon_door_head);
        // Falls back to the bundled icon_door_head image while the stored URL loads or if it is
        // missing.
        ImageLoad.imageDefaultLoad1(user.getUrl(), icon_door_head, R.mipmap.icon_door_head);
        ((TextView)findViewById(R.id.title_tv)).setText("个人资料");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen, and the avatar opens the picture source dialog.
        int id = v.getId();
        if (id == R.id.left_back_iv) {
            finish();
        }else if (id == R.id.icon_door_head) {
            showProfilePhoto();
        }
    }

    private void showProfilePhoto() {
        // optionOne selects the camera (imageType 1) and optionTwo selects the gallery (imageType
        // 0). Both go through permissions(); cancel leaves the current picture unchanged.
        DialogUtil.showPicSelect(context, new DialogUtil.DialogListener2() {
            @Override
            public void optionOne() {
                imageType = 1;
                permissions();
            }

            @Override
            public void optionTwo() {
                //照片
                imageType = 0;
                permissions();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 权限函数
     */
    public void permissions() {
        // Below Android M, permissions are granted at install, so the chosen source opens
        // directly. From M on, if a permission the source needs is missing, all are requested
        // with code 0, and onRequestPermissionsResult comes back here once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPickPermissions(context, imageType)) {
                ActivityCompat.requestPermissions(context, new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            } else {
                if (imageType == 0) {
                    localSelection();
                } else {
                    cameraPic();
                }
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
        // Re-enters permissions() only when request 0 comes back with the permissions now present.
        // A denial therefore ends the flow quietly and does not start a new request loop.
        if (requestCode == 0 && PermissionUtils.hasPickPermissions(context, imageType)) {
            permissions();
        }
    }

    private void localSelection() {
        try {
            // The gallery result returns with request code 0. If no app can handle the pick, the
            // exception is swallowed and the tap has no effect.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }

    private void cameraPic() {
        // The camera writes into output.png in the app's external cache dir. Deleting and
        // recreating it keeps an earlier shot from being mistaken for the new one.
        File outputImage = new File(context.getExternalCacheDir(), "output.png");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1. onActivityResult rebuilds this same path from getExternalCacheDir()
            // and "output.png", so the two file names must stay in step.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 0 for a gallery pick, 1 for a camera shot and 2 for a finished crop.
        // Codes 0 and 1 both chain into the crop screen, and 2 starts the upload.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        // A null data intent throws inside the try and is only logged, so nothing
                        // further happens.
                        if (!TextUtils.isEmpty(data.getDataString())) {
                            Intent cutForPhoto = CutForPhoto(data.getData());
                            startActivityForResult(cutForPhoto, 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera returns no data for EXTRA_OUTPUT captures, so the photo's
                    // location is rebuilt from the cache dir instead.
                    String path = getExternalCacheDir().getPath();
                    if (!TextUtils.isEmpty(path)) {
                        Intent cutForCamera = CutForCamera(path, "output.png");
                        // CutForCamera returns null when the output file cannot be created,
                        // despite its @NonNull mark; no crop is started in that case.
                        if (cutForCamera != null) {
                            startActivityForResult(cutForCamera, 2);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The cropped image sits at mCutUri, set when the crop intent was built.
                    pictureCompression();
                }
                break;
        }
    }

    @NonNull
    private Intent CutForPhoto(Uri uri) {
        try {
            Intent intent1 = new Intent("com.android.camera.action.CROP");  //打开系统自带的裁剪图片的intent
            cutfile = new File(Environment.getExternalStorageDirectory()
                    .getPath(), "pic.png");

            if (cutfile.exists()) { //如果文件存在，删掉
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }

            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + cutfile.toString());
            //初始化cropFileUri
            Uri cropFileUri = Uri.fromFile(cutfile);
            // Kept in a field because the crop result intent does not carry this location back.
            mCutUri = cropFileUri;
            Log.d(TAG, "mCameraUri: " + mCutUri.toString());

            intent1.putExtra("crop", true);
            intent1.putExtra("aspectX", 1); // 裁剪框比例
            intent1.putExtra("aspectY", 1);
            intent1.putExtra("outputX", 200); // 输出图片大小
            intent1.putExtra("outputY", 200);
            intent1.putExtra("scale", true);
            // With return-data false, the crop app writes the image to EXTRA_OUTPUT and does not
            // put a bitmap into the result intent.
            intent1.putExtra("return-data", false);

            // A null source leaves the intent without data, so the crop screen has no image to
            // open.
            if (uri != null) {
                intent1.setDataAndType(uri, "image/*");
            }

            if (cropFileUri != null) {
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, cropFileUri);
            }

            intent1.putExtra("noFaceDetection", true);
            return intent1;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private Intent CutForCamera(String path, String fileName) {
        try {
            //初始化cutcamera.png
            File cuttmp = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.png");
            if (cuttmp.exists()) { //如果文件存在，删掉
                cuttmp.delete();
            }
            cuttmp.createNewFile();

            Intent intent1 = new Intent("com.android.camera.action.CROP");
            //初始化sourceFileUri
            File sourceFile = new File(path, fileName);
            Uri sourceFileUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // The crop app needs a read grant to open the FileProvider content URI of the
                // camera photo.
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sourceFileUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", sourceFile);
            } else {
                sourceFileUri = Uri.fromFile(sourceFile);
            }
            //初始化cropFileUri
            Uri cropFileUri = Uri.fromFile(cuttmp);
            // Replaces any earlier crop target, so pictureCompression always works on the latest
            // crop.
            mCutUri = cropFileUri;


            intent1.putExtra("crop", true);
            intent1.putExtra("aspectX", 1); // 裁剪框比例
            intent1.putExtra("aspectY", 1);
            intent1.putExtra("outputX", 200); // 输出图片大小
            intent1.putExtra("outputY", 200);
            intent1.putExtra("scale", true);
            intent1.putExtra("return-data", false);

            if (sourceFileUri != null) {
                intent1.setDataAndType(sourceFileUri, "image/*");
            }

            if (cropFileUri != null) {
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, cropFileUri);
            }

            intent1.putExtra("noFaceDetection", true);

            // 返回格式
            intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            return intent1;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Asks the media scanner to index the cropped file, then compresses it asynchronously with
     * Luban.
     */
    private void pictureCompression() {
        Uri imageUri = mCutUri;

        //通知媒体库扫描裁剪后的图片
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
        try {
            Luban.with(context)
                    .load(imageUri)                                   // 传人要压缩的图片
                    .ignoreBy(150)                // 忽略不压缩图片的大小
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        // The compressed file is uploaded, and updateImageTest deletes it once the
                        // request finishes.
                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后上传压缩后的图片文件
                            updateImageTest(file.getPath());
                        }

                        // A compression failure is ignored, so the user sees no change and gets no
                        // message.
                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用

                        }
                    }).launch();    //启动压缩
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the user_id together with the base params. The params are sent both in the query
     * string and as form fields, and the file is attached as multipart part "pic".
     */
    private void updateImageTest(String src) {
        final File file = new File(src);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        HttpParamsUtils.putBaseParamas(params);
        // The signature is computed before "sign" is added, so it covers every parameter except
        // itself.
        String sign = HttpParamsUtils.getRequestSign(params);
        params.put("sign", sign);
        String url = HttpParamsUtils.appendParams(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/user/setface", params);
        Log.d(TAG, "url: " + url);
        OkHttpUtils.post()//
                .url(url)
                .params(params)
                .addFile("pic", file.getName(), file)
                .build()//
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.net_request_error));
                        // The temporary compressed file is removed on network failure as well as
                        // after a response.
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            HeadPortrait headPortrait = new Gson().fromJson(response, HeadPortrait.class);
                            // Code 0 means success. Code 1 shows the business message, and
                            // busi_code "2000013" also sends the user to the login screen. Any
                            // other code shows the raw busi_code.
                            if (headPortrait.getCode() == 0) {
                                 showToast(context.getResources().getString(R.string.head_image));
                                showHeadImage(headPortrait.getData().getUrl());
                                // The new URL is written to the shared application user so other
                                // screens pick it up. The preference then stores this activity's
                                // user URL under "userHeader".
                                MyApplication.user.setUrl(headPortrait.getData().getUrl());
                                SharedPreference.getInstance().saveString(context, "userHeader", user.getUrl());
                            }else if(1 == (headPortrait.getCode()) ){
                                showToast((headPortrait.getBusi_msg()));
                                if ("2000013".equals(headPortrait.getBusi_code())) {
                                    showActivity(context, LoginActivity.class);
                                }
                            }else {
                                showToast(headPortrait.getBusi_code());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing fails, because the try has already caught the
                        // exception.
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                });
    }

    /**
     * An empty URL leaves the current picture untouched. Otherwise the image is loaded with
     * square_default_head as the loading, empty and failure image, cached in memory and on disk,
     * and oriented by its EXIF data.
     */
    private void showHeadImage(String headurl) {

        if (!TextUtils.isEmpty(headurl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.square_default_head)
                    .showImageForEmptyUri(R.drawable.square_default_head)
                    .showImageOnFail(R.drawable.square_default_head)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            ImageLoader.getInstance().displayImage(headurl, icon_door_head, options);
        }
    }


}
