/*
 * Collects or edits driving-licence details: a licence number, a permitted vehicle class chosen
 * from a spinner, and photos of the front and back pages, then uploads them as a signed multipart
 * form. When the starting intent carries isAdd true, the passed record prefills the fields and its
 * stored images are loaded from the server. Tapping an image slot records the side in selectPic
 * and opens a gallery/camera popup. permissions() launches the chosen picker. onActivityResult
 * writes the picture to a fixed PNG per side, compresses it with Luban and stores the resulting
 * path in licenseFirst or licenseSecond, which the submit button requires before posting.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.content.ContentResolver;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.DriveInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DriveInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText etDriveLicense;
    private EditText etDriveType;
    /**
     * Spinner backed by the driveType array; its selection listener keeps licenseType in step with
     * the chosen entry.
     */
    private Spinner spDriveType;

    private ImageView ivAddCardFirst;
    private ImageView ivLicenseFirst;

    private ImageView ivAddCardSecond;
    private ImageView ivLicenseSecond;

    private Button btnSubmit;

    /**
     * Local file paths of the compressed front and back images, empty until a picture is
     * processed; submit refuses to post while either is empty. In edit mode the server images are
     * only displayed, so these stay empty until new pictures are picked.
     */
    private String licenseFirst = "";
    private String licenseSecond = "";

    /**
     * Vehicle classes offered in the spinner; spinner position i maps straight to driveType[i],
     * and setData searches this array for the stored class.
     */
    private String[] driveType = new String[]{"C2","C3","C4","C5","D","E","F","M","N","P"};

    private String licenseNum;
    private String licenseType;

    private ArrayAdapter<String> adapter;

    /**
     * Record passed in by the caller; read only when isAdd is true and null otherwise.
     */
    private DriveInfoBean driveInfo;
    /**
     * True when the caller supplied an existing record; it decides whether setData prefills the
     * form and whether init picks a default licenseType.
     */
    private boolean isAdd;

    private static final String TAG = "DriveInfoActivity";

    /**
     * Side the next picture belongs to: 1 for the front page, 2 for the back. onClick sets it
     * before the popup opens. Every result handler, compression callback and showHeadImage read it
     * later to choose the target file and view.
     */
    private int selectPic=1;
    /**
     * Picker popup currently shown; the image handlers dismiss it once compression has been
     * launched.
     */
    private PopupWindow popupWindow;
    /**
     * File URI of the most recently prepared output file; the crop result branch (request code 2)
     * compresses from it.
     */
    private Uri mCutUri;
    /**
     * Set true when an output file is prepared. The compression callbacks store a path only while
     * it is true and then reset it, so one prepared file fills at most one slot.
     */
    private boolean isCrop=false;
    /**
     * Picker choice, 0 for gallery and 1 for camera. It is kept in a field because the permission
     * result arrives in a later callback that must still know which picker to open.
     */
    private int imageType=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // isAdd is read before init() because init uses it to choose a default licenseType;
        // setData runs after init because it writes into the views init binds.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_drive_info);

        initView(this, "驾驶信息");

        Intent intent = getIntent();
        isAdd = intent.getBooleanExtra("isAdd", false);
        if (isAdd) {
            driveInfo = (DriveInfoBean) intent.getSerializableExtra("driveInfo");
        }

        init();

        if (isAdd) {
            setData();
        }
    }

    /**
     * Fills the form from driveInfo: the licence number is shown read-only, the spinner is moved
     * to the stored class if it appears in driveType, and both stored images are requested from
     * the server.
     */
    private void setData() {
        if (driveInfo != null) {
            etDriveLicense.setText(driveInfo.getId_number());
            etDriveLicense.setEnabled(false);
            // licenseType takes the stored class directly, so validation passes even before any
            // spinner event; a later selection event overwrites it.
            licenseType = driveInfo.getDri_type();
            for (int i = 0; i < driveType.length; i++) {
                if (driveType[i].equals(driveInfo.getDri_type())) {
                    spDriveType.setSelection(i);
                    break;
                }
            }
            // Image URLs are the server base plus the file-get path plus the stored image id; for
            // example, id 57 gives base + "repair/s_image_inout/file_get_0/57".
            String driveFront = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/s_image_inout/file_get_0/"+driveInfo.getPositive_img_id();
            String driveBack = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/s_image_inout/file_get_0/"+driveInfo.getReverse_img_id();
            // showDriveImg takes the side explicitly, so these loads do not depend on the current
            // selectPic.
            showDriveImg(driveFront,1);
            showDriveImg(driveBack,2);
            btnSubmit.setText("修改");
        }
    }

    /**
     * Binds the views, attaches the class adapter and its listener, and registers click handling
     * for the two licence images and the submit button.
     */
    private void init() {
        etDriveLicense = (EditText) findViewById(R.id.et_drive_license);
        etDriveType = (EditText) findViewById(R.id.et_drive_type);
        spDriveType = (Spinner) findViewById(R.id.sp_drive_type);
        ivAddCardFirst = (ImageView) findViewById(R.id.iv_add_card_first);
        ivLicenseFirst = (ImageView) findViewById(R.id.iv_drive_license_first);
        ivAddCardSecond = (ImageView) findViewById(R.id.iv_add_card_second);
        ivLicenseSecond = (ImageView) findViewById(R.id.iv_drive_license_second);
        btnSubmit = (Button) findViewById(R.id.btn_drive_license_submit);

        // For a new record licenseType starts at the first class ("C2"), so a user who never
        // touches the spinner still submits a valid class. In edit mode it stays unset until
        // setData runs.
        if (!isAdd && (driveType != null && driveType.length != 0)) {
            licenseType = driveType[0];
        }
        adapter = new ArrayAdapter<>(this, R.layout.item_drive_type, driveType);
        spDriveType.setAdapter(adapter);
        spDriveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from the same array, so the spinner position indexes
                // driveType directly.
                licenseType = driveType[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ivLicenseFirst.setOnClickListener(this);
        ivLicenseSecond.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加后的正面图片
            case R.id.iv_drive_license_first:
                // The side must be recorded before the popup opens, because the picture comes back
                // through later callbacks that only read selectPic.
                selectPic = 1;
                showSelectPic();
                break;
            //添加后的背面图片
            case R.id.iv_drive_license_second:
                selectPic = 2;
                showSelectPic();
                break;
            //驾驶证信息提交
            case R.id.btn_drive_license_submit:
                // Checks run in the order number, class, front image, back image; the first empty
                // one produces a toast and nothing is sent.
                licenseNum = etDriveLicense.getText().toString().trim();
                if (TextUtils.isEmpty(licenseNum)) {
                    showToast("驾驶证号不能为空");
                } else if (TextUtils.isEmpty(licenseType)) {
                    showToast("准驾车型不能为空");
                } else if (TextUtils.isEmpty(licenseFirst)) {
                    showToast("未选择驾驶证正页图片");
                } else if (TextUtils.isEmpty(licenseSecond)) {
                    showToast("未选择驾驶证副页图片");
                } else {
                    submitLicense(licenseNum, licenseType, licenseFirst, licenseSecond);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the licence data with both image files. Without a logged-in user id it opens the login
     * screen and returns before any dialog is shown or request made. The progress dialog opened
     * here is closed in both network callbacks.
     */
    private void submitLicense(String licenseNum, String licenseType
            , String licenseFirst, String licenseSecond) {
        if (MyApplication.USER_ID == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        GoloProgressDialog.showProgressDialog(this, "正在保存信息...");

        //实例化
        File file1 = new File(licenseFirst);
        File file2 = new File(licenseSecond);

        Map<String, String> nparams = new HashMap<String, String>();
        nparams.put("id_number", licenseNum);
        nparams.put("dri_type", licenseType);
        nparams.put("user_code", MyApplication.USER_ID);

        // Shared base fields are added before signing so they are part of the map the signature is
        // computed from; "sign" itself is added only afterwards and is therefore not part of its
        // own input.
        HttpParamsUtils.putBaseParamas(nparams);
        String sign = HttpParamsUtils.getRequestSign(nparams);
        nparams.put("sign", sign);


        // The two images travel as the multipart parts "positiveImg" and "reverseImg", each under
        // its own file name.
        PostFormBuilder file = OkHttpUtils.post().url(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/share_rep_access/upload_driving_information")
        .params(nparams)
                .addFile("positiveImg", file1.getName(), file1)
                .addFile("reverseImg", file2.getName(), file2);
        PostFormBuilder postFormBuilder = file;
        postFormBuilder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("0".equals(jsonObject.getString("code"))) {
                                showToast("驾驶信息上传成功");
                                Intent data = new Intent();
                                data.putExtra("isChanged", true);
                                setResult(101, data);
                                finish();

                            } else if ("1".equals(jsonObject.getString("code"))) {
                                showToast(jsonObject.getString("busi_msg"));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            GoloProgressDialog.dismissProgressDialog(context);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the picture-source popup full width and centred, with a translucent dark background.
     * The third constructor argument makes it focusable, and outside touches dismiss it.
     */
    private void showSelectPic() {
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_select_pic,null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_user_center, null);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // All three popup buttons share one listener, which tells them apart by view id.
        view.findViewById(R.id.localPhotos_btn2).setOnClickListener(listener);
        view.findViewById(R.id.photograph_btn2).setOnClickListener(listener);
        view.findViewById(R.id.cancel_btn2).setOnClickListener(listener);
    }
    /**
     * Gallery and camera buttons record imageType and go through the permission check; the popup
     * stays open until an image handler or the cancel button dismisses it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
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
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void  localSelection() {
        // Request code 0 routes the picked image to the gallery branch of onActivityResult.
        Intent picture = new Intent(Intent.ACTION_PICK, null);
        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picture, 0);
    }
    /**
     * 拍照
     */
    private void camera() {
        // No EXTRA_OUTPUT is set, so the camera returns only a small bitmap under the "data"
        // extra, which the request-code-1 branch reads.
        Intent camera = new Intent();
        camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera, 1);
    }

    /**
     * From API 23, if any of phone state, storage write or camera is not granted, all four listed
     * permissions are requested with code 0 and the picker is deferred to
     * onRequestPermissionsResult. Otherwise, or below API 23 where permissions are granted at
     * install, the picker named by imageType opens immediately.
     */
    public void permissions() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        0);

            } else {
                if (imageType == 0) {
                    localSelection();
                } else {
                    camera();
                }
            }
        } else {
            if (imageType == 0) {
                localSelection();
            } else {
                camera();
            }
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils decides whether the grant is sufficient; only then is the picker chosen
        // by imageType launched, otherwise a toast explains that picking may fail.
        if (PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults)) {
            if (imageType == 0) {
                localSelection();
            } else {
                camera();
            }
        } else {
            showToast("权限不足，会导致拍照或相册选择图片失败！");
        }

    }


    /**
     * Prepares an empty output.png in the app's external cache directory and starts a camera
     * capture that writes there. It uses request code 1, the same code as camera().
     */
    private void cameraPic() {
        File cutfile = new File(getExternalCacheDir(),  "output.png");
        Uri imageUri;
        try {
            if (cutfile.exists()) {
                cutfile.delete();
            }
            cutfile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT>=24){
            imageUri= FileProvider.getUriForFile(this,"com.zenmeno.share.maintenance.fileprovider",cutfile);
        }else {
            imageUri=Uri.fromFile(cutfile);
        }
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent,1);
    }

    @NonNull
    private Intent CutForPhoto(Uri photoUri) {
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (selectPic==1){
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(),"positiveImg.png");
            }
            if (selectPic==2) {
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "reverseImg.png");
            }
            // Deleting and recreating the file gives the crop activity an empty target and drops
            // any image from an earlier attempt on the same side.
            if (cutfile.exists()) { //如果已经存在,则先删除
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: "+cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: "+cutfile.toString());
            //初始化 uri
            Uri imageUri = Uri.fromFile(cutfile);//这个方法是根据一个文件得到它的 uri
            mCutUri=imageUri;
            Log.d(TAG, "mCameraUri: "+mCutUri.toString());
            intent.putExtra("crop", true);//可裁剪
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);// 输出图片大小
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (photoUri != null) {
                intent.setDataAndType(photoUri, "image/*");
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            isCrop=true;
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    @NonNull
    private Intent CutForCamera(String path,String fileName) {
        try {
            if (selectPic==1){
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(),"positiveImg.png");
            }
            if (selectPic==2) {
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "reverseImg.png");
            }
            if (cutfile.exists()) { //如果已经存在,则先删除
                cutfile.delete();
            }
            cutfile.createNewFile();
            //打开自带的剪裁图片界面
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri imageUri;
            // This local cutfile names the source picture and shadows the field; the output file
            // is reached through this.cutfile further down.
            File cutfile=new File(path,fileName);
            if (Build.VERSION.SDK_INT>=24){
                // On API 24+ the source goes out as a FileProvider content URI, with a read grant
                // so the crop activity can open it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri=FileProvider.getUriForFile(this,"com.zenmeno.share.maintenance.fileprovider",cutfile);
            }else {
                imageUri=Uri.fromFile(cutfile);
            }
            Uri cropImageUri = Uri.fromFile(this.cutfile);
            mCutUri=cropImageUri;
            intent.putExtra("crop", true);//可裁剪
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);// 输出图片大小
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (imageUri != null) {
                intent.setDataAndType(imageUri, "image/*");
            }
            if (cropImageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            isCrop=true;
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Displays the given URI in the front or back image view according to selectPic, with
     * placeholder images, 20px rounded corners and EXIF orientation applied. Caching is off, so a
     * file rewritten at the same fixed path is decoded again rather than served from an earlier
     * copy. An empty string does nothing.
     */
    private void showHeadImage(String road) {
        if (! TextUtils.isEmpty(road)){
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_ws_station)
                    .showImageForEmptyUri(R.drawable.ic_default_ws_station)
                    .showImageOnFail(R.drawable.ic_default_ws_station).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
            if (selectPic==1){
                ImageLoader.getInstance().displayImage(road,ivLicenseFirst, options);
            }else if (selectPic==2){
                ImageLoader.getInstance().displayImage(road,ivLicenseSecond, options);
            }
        }
    }

    /**
     * Same display settings as showHeadImage, but the target side comes from the parameter rather
     * than the selectPic field.
     */
    private void showDriveImg(String driveUrl,int selectPic) {
        if (! TextUtils.isEmpty(driveUrl)){
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_ws_station)
                    .showImageForEmptyUri(R.drawable.ic_default_ws_station)
                    .showImageOnFail(R.drawable.ic_default_ws_station).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
            if (selectPic==1){
                ImageLoader.getInstance().displayImage(driveUrl,ivLicenseFirst, options);
            }else if (selectPic==2){
                ImageLoader.getInstance().displayImage(driveUrl,ivLicenseSecond, options);
            }
        }
    }
    /**
     * Output file for the side being processed; each preparation method reassigns it from
     * selectPic.
     */
    private File cutfile;
    /**
     * Saves the camera thumbnail to the side's fixed PNG, logs its size, and hands the file to
     * Luban. The compressed file's path is stored only in the async success callback, so
     * licenseFirst/licenseSecond stay unchanged until compression finishes.
     */
    private void setImageCamera(final Bitmap extras) {
        try {
            if (selectPic==1){
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(),"positiveImg.png");
            }
            if (selectPic==2) {
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "reverseImg.png");
            }
            if (cutfile.exists()) { //如果已经存在,则先删除
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: "+cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: "+cutfile.toString());
            //初始化 uri
            Uri imageUri = Uri.fromFile(cutfile);//这个方法是根据一个文件得到它的 uri
            mCutUri=imageUri;
            Log.d(TAG, "mCameraUri: "+mCutUri.toString());
            isCrop=true;
            FileOutputStream fileOutputStream = new FileOutputStream(cutfile);
            // PNG is lossless, so the quality value 30 has no effect on the written file.
            extras.compress(Bitmap.CompressFormat.PNG, 30, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            try {
                FileInputStream inputStream = new FileInputStream(cutfile);
                // On a freshly opened file stream, available() is the file length; dividing by
                // 1024 logs kilobytes, so 51200 bytes logs 50.
                long picSize = inputStream.available();
                if (selectPic==1) {
                    Log.d(TAG, "picSize: positiveImg before " + picSize / 1024);
                }else if (selectPic==2){
                    Log.d(TAG, "picSize: reverseImg after " + picSize / 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Luban.with(this)
                    .load(cutfile)
                    .ignoreBy(1)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d(TAG, "road: " + file.getPath());
                            // selectPic is read when compression completes, not when it started;
                            // switching sides in between stores the path in the newly selected
                            // slot.
                            if (isCrop) {
                                if (selectPic==1) {
                                    licenseFirst = file.getPath();
                                    try {
                                        FileInputStream inputStream = new FileInputStream(file);
                                        long picSize = inputStream.available();
                                        Log.d(TAG, "picSize: positiveImg after " + picSize / 1024);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (selectPic==2){
                                    licenseSecond = file.getPath();
                                    try {
                                        FileInputStream inputStream = new FileInputStream(cutfile);
                                        long picSize = inputStream.available();
                                        Log.d(TAG, "picSize: reverseImg after " + picSize / 1024);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                isCrop = false;
                            }
                            Log.d("aaa",licenseFirst);
                            Log.d("bbb",licenseSecond);
                            showHeadImage(Uri.fromFile(file).toString());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }).launch();

            // The popup is closed as soon as compression is launched, and also when any step above
            // throws.
            popupWindow.dismiss();
        } catch (Exception e) {
            popupWindow.dismiss();
            e.printStackTrace();
        }
    }
    /**
     * Reads the picked image through the ContentResolver into a full-size bitmap, then follows the
     * same save, log and compress path as setImageCamera.
     */
    private void setImagePhoto(final Uri camera) {
        try {
            ContentResolver resolver = getContentResolver();
            InputStream inputStream = resolver.openInputStream(camera);
            // decodeStream returns null for data it cannot decode; the compress call below then
            // throws, and the outer catch closes the popup.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (selectPic==1){
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(),"positiveImg.png");
            }
            if (selectPic==2) {
                cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "reverseImg.png");
            }
            if (cutfile.exists()) { //如果已经存在,则先删除
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: "+cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: "+cutfile.toString());
            //初始化 uri
            Uri imageUri = Uri.fromFile(cutfile);//这个方法是根据一个文件得到它的 uri
            mCutUri=imageUri;
            Log.d(TAG, "mCameraUri: "+mCutUri.toString());
            isCrop=true;
            FileOutputStream fileOutputStream = new FileOutputStream(cutfile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            try {
                FileInputStream inputStream1 = new FileInputStream(cutfile);
                long picSize = inputStream1.available();
                if (selectPic==1) {
                    Log.d(TAG, "picSize: positiveImg before " + picSize / 1024);
                }else if (selectPic==2){
                    Log.d(TAG, "picSize: reverseImg after " + picSize / 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Luban.with(this)
                    .load(cutfile)
                    .ignoreBy(1)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d(TAG, "road: " + file.getPath());
                            if (isCrop) {
                                if (selectPic==1) {
                                    licenseFirst = file.getPath();
                                    try {
                                        FileInputStream inputStream = new FileInputStream(file);
                                        long picSize = inputStream.available();
                                        Log.d(TAG, "picSize: positiveImg after " + picSize / 1024);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (selectPic==2){
                                    licenseSecond = file.getPath();
                                    try {
                                        FileInputStream inputStream = new FileInputStream(cutfile);
                                        long picSize = inputStream.available();
                                        Log.d(TAG, "picSize: reverseImg after " + picSize / 1024);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                isCrop = false;
                            }
                            Log.d("aaa",licenseFirst);
                            Log.d("bbb",licenseSecond);
                            showHeadImage(Uri.fromFile(file).toString());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }).launch();

            popupWindow.dismiss();
        } catch (Exception e) {
            popupWindow.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code only. A cancelled picker delivers null data, so the
        // resulting exception is caught and logged, and the slot keeps its previous path.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                try {
                    Log.d(TAG, "onActivityResult: "+data.getData());
                    Uri photo = data.getData();
                    setImagePhoto(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Branch 1 expects the thumbnail bitmap that a capture without EXTRA_OUTPUT
                    // puts under "data".
                    Bitmap extras = (Bitmap) data.getExtras().getParcelable("data");
                    setImageCamera(extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                //裁剪
                try {
                    // Compresses the crop output recorded in mCutUri; with ignoreBy(200), files
                    // under 200 KB are passed through unchanged.
                    Luban.with(this)
                            .load(mCutUri)
                            .ignoreBy(200)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    if (isCrop) {
                                        if (selectPic==1){
                                            licenseFirst=file.getPath();
                                        }
                                        // For the back side the stored path is the fixed
                                        // reverseImg.png itself rather than the file Luban
                                        // returns.
                                        if (selectPic==2) {
                                            cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "reverseImg.png");
                                            licenseSecond = cutfile.getPath();
                                        }
                                        isCrop=false;
                                    }
                                    Log.d("aaa",licenseFirst);
                                    Log.d("bbb",licenseSecond);
                                    showHeadImage(Uri.fromFile(file).toString());
                                }

                                @Override
                                public void onError(Throwable e) {


                                }
                            }).launch();
                    // The popup is dismissed right after compression starts, before the new image
                    // is shown.
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
