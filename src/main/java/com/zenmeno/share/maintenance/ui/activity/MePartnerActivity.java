/*
 * Shows and edits a repair station's profile. Each time the screen starts, it fetches the station
 * detail and fills in the name, phone, address, remark and door image. Name, phone and remark rows
 * open an edit screen, and the location row opens an H5 map page. A result with request code 201
 * carries a LOCATION string that is split and posted as coordinates plus an address. Changing the
 * image runs a chain: choice dialog, then permissions, then gallery (code 0) or camera (code 1),
 * then onActivityResult, Luban compression, multipart upload, and finally stationUpdate with the
 * returned src. The isWXCDetail flag links the address post with the detail refresh.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.UploadHtmlBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.home.DetailBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.RealPathFromUriUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

// 共享人资料
public class MePartnerActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox checkbox;
    private EditText et_name;
    private EditText et_identityCard;
    /**
     * tv_mobile shows the logged-in user's masked mobile. The other four are filled only from the
     * station detail response.
     */
    private TextView tv_mobile, tv_remark, tv_location, tv_name, tv_phone;

    /**
     * Read once in onCreate and dereferenced in initViews and onStart, so getUser_2 must not
     * return null here. The two stationUpdate methods read the user from MyApplication again
     * instead of using this field.
     */
    private UserInfoBean user;
    /**
     * Holds the last address decoded from a 201 result. It is only written, never read back.
     */
    private String decode;

    // 为 false 时刷新详情不覆盖刚更新的地址
    private Boolean isWXCDetail = true;
    private ImageView icon_imageUrl;
    /**
     * Server URL of the door image from the last detail response; the icon opens a full view only
     * when it is non-empty. The upload path does not write it, because a parameter shadows it
     * there, so it changes only on the next detail refresh.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_partner);
        user = MyApplication.getInstance().getUser_2();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, including after EditActivity, the gallery or the
        // camera, so the displayed values are reloaded from the server each time.
        getWXCDetail(user.getUnitId());
    }

    private void initViews() {

        this.findViewById(R.id.left_back_iv).setOnClickListener(this);
        this.findViewById(R.id.rl_name).setOnClickListener(this);
        this.findViewById(R.id.rl_phone).setOnClickListener(this);
        this.findViewById(R.id.rl_remark).setOnClickListener(this);
        this.findViewById(R.id.rl_location).setOnClickListener(this);
        this.findViewById(R.id.rl_imageUrl).setOnClickListener(this);
        this.findViewById(R.id.icon_imageUrl).setOnClickListener(this);
        tv_mobile = findViewById(R.id.tv_mobile);
        icon_imageUrl = findViewById(R.id.icon_imageUrl);

        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_location = findViewById(R.id.tv_location);
        tv_remark = findViewById(R.id.tv_remark);
        if (!TextUtils.isEmpty(user.getMobile())) {
            // Masks the middle digits: "13812345678" becomes "138" + "****" + "5678". For longer
            // strings, everything from index 7 on is kept, and a number shorter than 11 characters
            // is shown unmasked.
            if (user.getMobile().length() >= 11) {
                tv_mobile.setText(user.getMobile().substring(0, 3) + "****" + user.getMobile().substring(7, user.getMobile().length()));
            } else {
                tv_mobile.setText(user.getMobile());
            }
        }

        // 标题
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("共享人资料");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back_iv) {
            finish();
        } else if (v.getId() == R.id.rl_name) {
            // The title, the "2" and the field key are passed through unchanged to EditActivity.
            EditActivity.jumpStartActivity(context, "维修厂名称", "2", "name");
        } else if (v.getId() == R.id.rl_phone) {
            EditActivity.jumpStartActivity(context, "联系手机", "2", "phone");
        } else if (v.getId() == R.id.rl_remark) {
            EditActivity.jumpStartActivity(context, "详细地址", "2", "remark");
        } else if (v.getId() == R.id.rl_location) {
            WebViewEntity entity = new WebViewEntity();
            // The map page is the H5 client's hash route on the MAINU_TEST base URL.
            entity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/map");
            entity.setTitle("维修厂地址");
            GoloIntentManager.startWorkCommonWebView1(this, entity);
        } else if (v.getId() == R.id.rl_imageUrl) {
            showProfilePhoto();
        } else if (v.getId() == R.id.icon_imageUrl) {
            // Before a detail response with an image has arrived, tapping the icon does nothing.
            if (!TextUtils.isEmpty(imageUrl)) {
                Intent intent = new Intent(this, MePartnerIconActivity.class);
                intent.putExtra("IMAGE_URL", imageUrl);
                startActivity(intent);
            }
        }
    }

    // 请求详细信息
    private void getWXCDetail(String unitId) {
        // 构建参数
        HashMap params = new HashMap<>();
        // unitId goes both into the path and into the query parameters.
        params.put("unitId", unitId);
        HttpRequest.get(context, "repair/station/getWXCDetail/" + unitId, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("DETAIL: ", response);
                try {
                    Gson gson = new Gson();
                    DetailBean bean = gson.fromJson(response, DetailBean.class);
                    // Here the code is compared as the string "0", while BaseBean.code is compared
                    // as an int elsewhere.
                    if ("0".equals(bean.code)) {

                        DetailBean.UnitBean data = bean.data;

                        tv_name.setText(data.name);
                        tv_phone.setText(data.phone);
                        // Skips the address exactly once after a successful address post, then
                        // resets to true. For example, the user picks address X, the post
                        // succeeds, tv_location shows X and the flag is false. The next detail
                        // response leaves X in place, and later responses overwrite the address
                        // again.
                        if (isWXCDetail) {
                            tv_location.setText(data.location);
                        }
                        isWXCDetail = true;
                        tv_remark.setText(data.remark);
                        imageUrl = data.imageUrl;
                        ImageLoad.imageDefaultLoad(data.imageUrl, icon_imageUrl, R.mipmap.icon_door_head);

                    } else if ("1".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e("DETAIL: ", error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery result: the content URI is turned into a file path and then back into a file
            // URI before compression. A cancelled pick leaves uri null, so nothing is uploaded.
            case 0: { // 相册选择
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri != null) {
                    commitData(Uri.fromFile(new File(RealPathFromUriUtils.getRealPathFromUri(this, uri))));
                }
                break;
            }
            // Camera result: the intent's data is not used. The photo is read from output.png in
            // the external cache, the same file cameraPic handed to the camera, so both names must
            // stay in step.
            case 1: { // 相机拍照
                if (resultCode == RESULT_OK) {
                    String imgPath = getExternalCacheDir().getPath();
                    if (!TextUtils.isEmpty(imgPath)) {
                        commitData(Uri.fromFile(new File(imgPath, "output.png")));
                    }
                }
                break;
            }
            // LOCATION is expected as "longitude/encodedAddress/latitude". For example,
            // "116.40/Main%20St/39.90" gives stationUpdate("116.40", "Main St", "39.90"). A null
            // string or fewer than three parts throws and is caught, so no update is sent.
            case 201: {
                if (data != null) {
                    String result = data.getStringExtra("LOCATION");
                    try {
                        String[] s = result.split("/");
                        String s4 = s[1];
                        decode = URLDecoder.decode(s4, "UTF-8");
                        stationUpdate(s[0], decode, s[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }


    /**
     * Posts new coordinates and the address for the user's station. On code 0 it shows the address
     * right away and sets isWXCDetail to false, so the next detail refresh does not replace it.
     */
    public void stationUpdate(String longitude, final String location, String latitude) {
        Map<String, String> param = new HashMap<>();
        param.put("longitude", longitude);
        param.put("location", location);
        param.put("latitude", latitude);
        // mechanicCode and id are read from the current application user at request time.
        param.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
        param.put("id", MyApplication.getInstance().getUser_2().getUnitId());
        HttpRequest.post(this, "repair/station/update", param, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
                try {
                    Gson gson = new Gson();
                    BaseBean bean = gson.fromJson(response, BaseBean.class);
                    if (bean.code == 0) {
                        tv_location.setText(location);
                        isWXCDetail = false;
                    } else if (1 == bean.code) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }

    /**
     * 上传头像
     */
    private void showProfilePhoto() {
        // optionOne leads to the camera (type 1) and optionTwo to the gallery (type 0).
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
     * 权限申请
     *
     * @param type 0: localSelection()  1: cameraPic()
     */
    public void permissions(int type) {
        // Runtime permission checks apply only from Android M (API 23). Below that, the chosen
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasPickPermissions(context, type)) {
                // 已有权限，直接打开相册或相机
                if (type == 0) {
                    localSelection();
                } else {
                    cameraPic();
                }
            } else {
                // 申请权限
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                }, type);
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
        // Re-checks permissions instead of reading grantResults. If they are still missing,
        // nothing opens and there is no message.
        if ((requestCode == 0 || requestCode == 1) && PermissionUtils.hasPickPermissions(context, requestCode)) {
            if (requestCode == 0) {
                localSelection();
            } else {
                cameraPic();
            }
        }
    }

    /**
     * 本地选择
     */
    private void localSelection() {
        try {
            // Requests any image with result code 0. Any exception from starting the picker is
            // ignored, so the tap has no effect.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }

    /**
     * 拍照选择
     */
    private void cameraPic() {
        File take_file = new File(context.getExternalCacheDir(), "output.png");
        try {
            Uri mOutPutFileUri;
            // Deleting and recreating the file makes sure a photo from an earlier attempt is not
            // uploaded if the camera writes nothing.
            if (take_file.exists()) {
                take_file.delete();
            }
            take_file.createNewFile();
            if (Build.VERSION.SDK_INT >= 24) {
                mOutPutFileUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", take_file);
            } else {
                mOutPutFileUri = Uri.fromFile(take_file);
            }
            Intent takepic_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takepic_intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            startActivityForResult(takepic_intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     *
     * @param uri
     */
    private void commitData(Uri uri) {
        // ignoreBy(500) leaves images under 500 KB uncompressed. The filter also keeps empty paths
        // and GIFs out of compression. The resulting file is uploaded in onSuccess.
        Luban.with(this).load(uri).ignoreBy(500).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
            }
        }).setCompressListener(new OnCompressListener() {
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
                // A compression failure stops the chain with a toast. No upload or station update
                // happens.
                showToast("图片上传失败");
            }
        }).launch();
    }

    private void uploadHtmlImg(final File file) {
        HashMap<String, String> params = new HashMap<>();
        HttpParamsUtils.putBaseParamas(params);
        // The base parameters are appended to the URL query and also sent as form fields, and the
        // image goes in the multipart part named "file".
        String url = HttpParamsUtils.appendParams(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/s_image_inout/uploadHtmlImg", params);
        Log.d(TAG, "url: " + url);
        PostFormBuilder form = OkHttpUtils.post().url(url);
        form.params(params).addFile("file", file.getName(), file).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The station record keeps its old
                        // image.
                        showToast("图片上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            UploadHtmlBean uploadHtmlBean = gson.fromJson(response, UploadHtmlBean.class);
                            if (uploadHtmlBean.getCode() == 0) {
                                // On code 0, the server's src for the stored image is passed to
                                // the image overload of stationUpdate, together with the local
                                // file for display.
                                stationUpdate(uploadHtmlBean.data.src, file);
                            } else if (1 == uploadHtmlBean.getCode()) {
                                showToast(uploadHtmlBean.busi_msg);
                            } else {
                                showToast(uploadHtmlBean.busi_msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 维修厂信息编辑
    public void stationUpdate(String imageUrl, final File file) {
        Map<String, String> param = new HashMap<>();
        param.put("imageUrl", imageUrl);
        param.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
        param.put("id", MyApplication.getInstance().getUser_2().getUnitId());
        HttpRequest.post(this, "repair/station/update", param, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
                try {
                    Gson gson = new Gson();
                    BaseBean bean = gson.fromJson(response, BaseBean.class);
                    if (bean.code == 0) {
                        String path = Uri.fromFile(new File(file.getPath())).toString();
                        ImageLoad.imageDefaultLoad(path, icon_imageUrl, R.mipmap.icon_door_head);
                    } else if (1 == bean.code) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }
}
