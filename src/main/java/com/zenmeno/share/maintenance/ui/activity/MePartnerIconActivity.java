/*
 * Lets the user replace the repair shop's storefront photo shown on this screen. Tapping the image
 * opens a camera or gallery choice, and after permission checks the chosen app is started with
 * request code 1 (camera) or 0 (gallery). The same numbers are reused as permission request codes,
 * so onRequestPermissionsResult and onActivityResult both read them as camera or gallery.
 * onActivityResult turns the result into a file Uri, which is compressed with Luban and posted as
 * a multipart upload. The address the server returns is then saved to the station record, and only
 * when that second call reports code 0 is the compressed local file shown in the ImageView.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.UploadHtmlBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.RealPathFromUriUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MePartnerIconActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the application instance; stationUpdate reads the ids from
     * MyApplication again rather than from this field.
     */
    private UserInfoBean user;
    private ImageView icon_imageUrl;
    /**
     * Starts at 1 so the first pinch factor applies to the unscaled image; nowScale is this value
     * times the detector's current factor.
     */
    private float beforeScale = 1f;
    private float nowScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_partner_icon);

        int version = Build.VERSION.SDK_INT;
        // From API 21, content is laid out behind a transparent status bar, and LAYOUT_STABLE
        // keeps the insets steady as system bars show or hide.
        if (version >= 21) {
            Window localWindow = getWindow();
            localWindow
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            localWindow.setStatusBarColor(Color.TRANSPARENT);
        }

        user = MyApplication.getInstance().getUser_2();

        initViews();
    }


    //状态栏是否使用深色图标
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // setSystemUiVisibility replaces the whole flag set, so either branch overrides the flags
        // set in onCreate; LIGHT_STATUS_BAR makes the status bar icons dark for use on a light
        // background.
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void myScale() {
        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

                // Scales compound across events, e.g. 1.0 × 1.2 = 1.2, then 1.2 × 1.1 = 1.32.
                // Above 3 or below 0.1 the image is not redrawn, but the value is still stored, so
                // later factors multiply from it.
                nowScale = beforeScale * scaleGestureDetector.getScaleFactor();
                if(nowScale > 3 || nowScale < 0.1){
                    beforeScale = nowScale;
                    return true;
                }
                Log.i("Scale", "nowScale="+nowScale);

                Matrix matrix = new Matrix();
                matrix.setScale(nowScale, nowScale);
                //创建新的bitmap 其实是对原来bitmap的变换
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_door_head);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                icon_imageUrl.setImageBitmap(newBitmap);
                beforeScale = nowScale;
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            }
        };
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this,onScaleGestureListener);

        // Every touch goes to the detector and returning true consumes it, so while this listener
        // is set the view's own click handling does not run.
        icon_imageUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    private void initViews() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        // The click listener is attached before the view is cast and stored; tapping the image
        // opens the photo source dialog.
        findViewById(R.id.icon_imageUrl).setOnClickListener(this);
        icon_imageUrl = (ImageView) findViewById(R.id.icon_imageUrl);
        TextView mTvText = (TextView) findViewById(R.id.title_tv);
        mTvText.setText("维修厂门头");
        // The initial image comes from the IMAGE_URL extra of the starting intent, with
        // icon_rectangle passed as the default resource.
        ImageLoad.imageDefaultLoad1(getIntent().getStringExtra("IMAGE_URL"),icon_imageUrl,R.mipmap.icon_rectangle);
    }

    @Override
    public void onClick(View view) {
        // The two ids differ, so at most one branch runs per click.
        if (view.getId() == R.id.left_back_iv) {
            finish();
        }

        if(view.getId() == R.id.icon_imageUrl){
            showProfilePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result. A cancelled pick or missing intent leaves mUrl null and nothing happens;
        // otherwise the content Uri is resolved to a filesystem path and rewrapped as a file Uri
        // for compression.
        if (requestCode == 0) {
            Uri mUrl = null;
            if (data != null && resultCode == RESULT_OK) {
                mUrl = data.getData();
            }
            if (mUrl != null) {
                String imagePath = RealPathFromUriUtils.getRealPathFromUri(this, mUrl);
                File mFile = new File(imagePath);
                Uri imageUri = Uri.fromFile(mFile);
                commitData(imageUri);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            String outPath = getExternalCacheDir().getPath();
            if (!TextUtils.isEmpty(outPath)) {
                File picture = new File(outPath, "output.png");
                Uri imageUri = Uri.fromFile(picture);
                commitData(imageUri);
            }
        }
    }

    /**
     * 显示照片选择对话框
     */
    private void showProfilePhoto() {
        // Option one maps to camera (1) and option two to gallery (0); cancelling does nothing.
        DialogUtil.showPicSelect(context, new DialogUtil.DialogListener2() {
            @Override
            public void optionOne() {
                permissions(1);//照相
            }

            @Override
            public void optionTwo() {
                permissions(0);//本地
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * 拍照和本地相册获取图片的权限问题
     *
     * @param type 1：拍照，0：本地相册
     */
    public void permissions(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The camera or gallery opens straight away when what it needs is already granted.
            // Otherwise the request is made with the type as its code, and it opens once granted.
            if (!PermissionUtils.hasPickPermissions(context, type)) {
                // All four permissions are requested whatever the type, and the type doubles as
                // the request code so the result callback knows which picker to open.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, type);
            } else {
                //可以调用相机和相册
                if (type == 0) {
                    localSelection();//本地相册
                } else {
                    cameraPic();//拍照
                }
            }
        } else {
            // Below Android 6.0 permissions are granted at install time, so the picker opens at
            // once.
            if (type == 0) {
                localSelection();//本地相册
            } else {
                cameraPic();//拍照
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant state is checked again with hasPickPermissions rather than read from grantResults;
        // codes other than 0 and 1 are ignored.
        if ((requestCode == 0 || requestCode == 1) && PermissionUtils.hasPickPermissions(context, requestCode)) {
            if (requestCode == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        }
    }

    /**
     * 开启相册
     */
    private void localSelection() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }

    /**
     * 拍照
     */
    private void cameraPic() {
        // The file is deleted and recreated on each capture so the camera writes into an empty
        // file at the path onActivityResult reads back.
        File outputImage = new File(context.getExternalCacheDir(), "output.png");
        Uri imageUri;
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
            if (Build.VERSION.SDK_INT >= 24) {
                //大于7.0使用此方法
                imageUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full image to this Uri instead of
            // returning it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commitData(Uri mUri) {
        // ignoreBy(500) leaves files under 500 KB uncompressed, and the filter also skips empty
        // paths and GIFs; compression runs asynchronously after launch, and its listener receives
        // the resulting file.
        Luban.with(this)
                .load(mUri)
                .ignoreBy(500)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart: ++");
                    }

                    @Override
                    public void onSuccess(File mFile) {
                        // The upload starts only after compression succeeds, so the file sent is
                        // the compressed copy when compression applied.
                        uploadHtmlImg(mFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("图片上传失败");
                    }
                }).launch();
    }

    //上传相册一体化接口
   private void uploadHtmlImg(final File mFile) {
       Map<String, String> params = new HashMap<>();
       // The base parameters go both into the query string and into the form fields of the
       // multipart post.
       HttpParamsUtils.putBaseParamas(params);
       String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/s_image_inout/uploadHtmlImg";
       url = HttpParamsUtils.appendParams(url, params);
       Log.d(TAG, "url: " + url);
       PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
       // The file is sent in the multipart field named file under its own file name.
       postFormBuilder.params(params).addFile("file", mFile.getName(), mFile);
       postFormBuilder.build().execute(new StringCallback() {
           @Override
           public void onError(Call call, Exception e, int i) {
               showToast("图片上传失败");
           }

           @Override
           public void onResponse(String response, int i) {
               try {
                   // Code 0 carries the stored image address in data.src, which is then written to
                   // the station record. Every other code only shows busi_msg, and a response that
                   // fails to parse is logged and shows the upload failure toast.
                   UploadHtmlBean uploadHtmlBean = new Gson().fromJson(response, UploadHtmlBean.class);
                   if (uploadHtmlBean.getCode() == 0) {
                       // The local file is passed along so the preview can be refreshed from disk
                       // once the station record accepts the new address.
                       stationUpdate(uploadHtmlBean.data.src, mFile);
                   } else if (1 == uploadHtmlBean.getCode()) {
                       showToast(uploadHtmlBean.busi_msg);
                   } else {
                       showToast(uploadHtmlBean.busi_msg);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   showToast("图片上传失败");
               }
           }
       });
   }

    /**
     * 维修企业基本信息修改
     */
    public void stationUpdate(String imageUrl, final File mFile) {
        Map<String, String> params = new HashMap<>();
        // The server's image address is saved together with the logged-in user's id as
        // mechanicCode and the unit id as the record id.
        params.put("imageUrl", imageUrl);
        params.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
        params.put("id", MyApplication.getInstance().getUser_2().getUnitId());
        HttpRequest.post(this, "repair/station/update", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
                try {
                    BaseBean signBean = new Gson().fromJson(response, BaseBean.class);
                    if (signBean.code == 0) {
                        // On success the preview shows the local compressed file through a file
                        // Uri rather than downloading the uploaded address.
                        String path = Uri.fromFile(new File(mFile.getPath())).toString();
                        ImageLoad.imageDefaultLoad1(path,icon_imageUrl,R.mipmap.icon_rectangle);
                    } else if (1 == signBean.code) {
                        showToast(signBean.busi_msg);
                    } else {
                        showToast(signBean.busi_msg);
                    }
                } catch (Exception e) {
                    // Unlike the upload step, a response that fails to parse here is only logged
                    // and shows no toast.
                    Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                // Request errors here are only logged; the user sees no message.
                Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }

}
