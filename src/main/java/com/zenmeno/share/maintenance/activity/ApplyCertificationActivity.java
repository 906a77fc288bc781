/*
 * Runs a technician certification form that collects a surname, given name, mobile number, ID
 * number, SMS verification code and up to six images in slots 0 to 5. Tapping a slot's add icon
 * sets flagImg and opens a popup to choose the gallery or the camera. After the permission check,
 * the picked bitmap is written to a per-slot PNG file, compressed with Luban and uploaded by
 * uploadImg, which stores the returned URL in that slot's url field and draws it. flagImg is the
 * shared state that every step reads to choose its slot, so it must not change between tapping a
 * slot and the upload result. Submitting validates the form and sends only the header and the two
 * ID card image URLs.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.TimerUtil;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

//申请认证
public class ApplyCertificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The chooser popup most recently built by showSelectPic. It is dismissed after an image has
     * been handed to compression, or by the cancel button.
     */
    private PopupWindow popupWindow;
    private ImageView ivAddHeader;
    private ImageView ivAddIdCardFront;
    private ImageView ivAddIdCardBack;
    private ImageView ivAddIdBook;
    private ImageView ivAddIdBook1;
    private ImageView ivAddIdBook2;
    private ImageView ivDeleteHeader;
    private ImageView ivDeleteIdCardFront;
    private ImageView ivDeleteIdCardBack;
    private ImageView ivDeleteIdBook;
    private ImageView ivDeleteIdBook1;
    private ImageView ivDeleteIdBook2;
    private EditText etNameXing;
    private EditText etNameMing;
    private EditText etMobile;
    private EditText etIdCard;
    private EditText etVerificationCode;
    private Button btnGetVerificationCode;
    private Button btnSubmit;

    /**
     * The per-slot PNG file most recently written by setImageCamera or setImagePhoto. It is
     * reassigned on each pick.
     */
    private File cutfile;
    /**
     * File URI of cutfile. It is set on each pick and read only by the request-code-2 branch of
     * onActivityResult.
     */
    private Uri mCutUri;
    /**
     * Slot index used by every image step: 0 header, 1 ID card front, 2 ID card back, 3 technician
     * ID book, 4 and 5 the extra book images. A value outside 0 to 5 matches no branch, so nothing
     * is drawn or uploaded.
     */
    private int flagImg = 0;
    /**
     * Local paths of the compressed files for each slot. They are set when compression succeeds
     * and cleared when the slot is deleted; submit reads the url fields instead.
     */
    private String strHeader = "";
    private String strIdCardFront = "";
    private String strIdCardBack = "";
    private String strIdBook = "";
    private String strIdBook1 = "";
    private String strIdBook2 = "";
    /**
     * Server URLs returned by uploadImg for each slot. A non-empty value means the slot is
     * uploaded; submit requires it for the header, the ID card front and the ID card back.
     */
    private String urlHeader = "";
    private String urlIdCardFront = "";
    private String urlIdCardBack = "";
    private String urlIdBook = "";
    private String urlIdBook1 = "";
    private String urlIdBook2 = "";
    /**
     * 0 for the gallery and 1 for the camera. It is kept in a field so onRequestPermissionsResult
     * can still open the right source after the system permission dialog returns.
     */
    private int imageType = 0;
    private static final String TAG = "ApplyCertificationActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because findViewById returns null without it.
        setContentView(R.layout.activity_apply_certification);
        initView(this, "申请认证");
        init();
    }

    // 初始化控件
    private void init() {
        // All add icons, delete icons and both buttons use this activity as their listener, so
        // onClick(View) dispatches every click by view id.
        ivAddHeader = (ImageView) findViewById(R.id.iv_add_header);
        ivAddIdCardFront = (ImageView) findViewById(R.id.iv_add_id_card_front);
        ivAddIdCardBack = (ImageView) findViewById(R.id.iv_add_id_card_back);
        ivAddIdBook = (ImageView) findViewById(R.id.iv_add_technician_id_book);
        ivAddIdBook1 = (ImageView) findViewById(R.id.iv_add_id_book_1);
        ivAddIdBook2 = (ImageView) findViewById(R.id.iv_add_id_book_2);
        ivDeleteHeader = (ImageView) findViewById(R.id.iv_delete_img_header);
        ivDeleteIdCardFront = (ImageView) findViewById(R.id.iv_delete_img_id_card_front);
        ivDeleteIdCardBack = (ImageView) findViewById(R.id.iv_delete_img_id_card_back);
        ivDeleteIdBook = (ImageView) findViewById(R.id.iv_delete_img_technician_id_book);
        ivDeleteIdBook1 = (ImageView) findViewById(R.id.iv_delete_img_id_book_1);
        ivDeleteIdBook2 = (ImageView) findViewById(R.id.iv_delete_img_id_book_2);
        etNameXing = (EditText) findViewById(R.id.et_apply_name_xing);
        etNameMing = (EditText) findViewById(R.id.et_apply_name_ming);
        etMobile = (EditText) findViewById(R.id.et_apply_mobile);
        etIdCard = (EditText) findViewById(R.id.et_apply_id_card_code);
        etVerificationCode = (EditText) findViewById(R.id.et_apply_verification_code);
        btnGetVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
        btnSubmit = (Button) findViewById(R.id.btn_submit_apply);
        ivAddHeader.setOnClickListener(this);
        ivAddIdCardFront.setOnClickListener(this);
        ivAddIdCardBack.setOnClickListener(this);
        ivAddIdBook.setOnClickListener(this);
        ivAddIdBook1.setOnClickListener(this);
        ivAddIdBook2.setOnClickListener(this);
        ivDeleteHeader.setOnClickListener(this);
        ivDeleteIdCardFront.setOnClickListener(this);
        ivDeleteIdCardBack.setOnClickListener(this);
        ivDeleteIdBook.setOnClickListener(this);
        ivDeleteIdBook1.setOnClickListener(this);
        ivDeleteIdBook2.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    // 获取验证码
    private void getVCode(String phoneNum) {
        Map<String, String> map = new HashMap<>();
        // A logged-in user is required because the request carries the user id. Without one, the
        // user is sent to login and this screen finishes before any request is built.
        if (MyApplication.user == null) {
            showActivity(context, LoginActivity.class);
            finish();
            return;
        }
        map.put("user_id", MyApplication.user.getUser_id());
        map.put("mobile", phoneNum);
        // The callback only reports errors. The resend countdown is started by the caller, not
        // here.
        HttpRequest.post(this, "repair/technicianAuthentication/sendVerifycode", map, false, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Server convention used throughout: code "0" is success (silent here), "1"
                    // shows busi_msg and anything else shows msg. A malformed response is only
                    // printed.
                    if ("0".equals(jsonObject.getString("code"))) {
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String msg) {
                // Transport failures show a generic network error toast.
                showToast(R.string.net_request_error);
            }
        });
    }

    // 上传图片接口
    private void uploadImg(String imgPath, final int flag) {
        // Uploads one image as a multipart form. The method does not read flagImg; the caller
        // passes the slot in flag.
        File file = new File(imgPath);
        Map<String, String> map = new HashMap<>();
        map.put("lanCode", LanguageUtils.getlanguage());
        map.put("osVersion", APPConfig.OS_VERSION);
        map.put("source", APPConfig.SOURCE);
        // The sign is computed over the three fields already in the map (lanCode, osVersion,
        // source) and then added, so it is not part of its own input.
        map.put("sign", HttpParamsUtils.getRequestSign(map));
        // This request goes straight through OkHttpUtils against the MAINU_TEST base, not through
        // HttpRequest. The file is sent in the part named "name".
        OkHttpUtils.post()
                .url(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/technicianAuthentication/uploadFile")
                .params(map)
                .addFile("name", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On transport failure the slot chosen by flagImg falls back to the
                        // add-image placeholder, because an empty URI maps to ic_add_img.
                        showHeadImage("");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GoloProgressDialog.dismissProgressDialog(context);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("0".equals(jsonObject.getString("code"))) {
                                // The stored URL is read from data.url. A missing key throws into
                                // the catch below, which resets the image.
                                String urlString = jsonObject.getJSONObject("data").getString("url");
                                // flag is the slot captured when the upload started, so the URL
                                // lands in the right field even if flagImg has changed since.
                                // flagImg is set to flag while drawing and restored afterwards.
                                int currentFlag = flagImg;
                                flagImg = flag;
                                // For example, flag 2 stores the URL in urlIdCardBack, loads it
                                // into ivAddIdCardBack and reveals ivDeleteIdCardBack.
                                if (flag == 0) {
                                    urlHeader = urlString;
                                    showHeadImage(urlHeader);
                                    ivDeleteHeader.setVisibility(View.VISIBLE);
                                } else if (flag == 1) {
                                    urlIdCardFront = urlString;
                                    showHeadImage(urlIdCardFront);
                                    ivDeleteIdCardFront.setVisibility(View.VISIBLE);
                                } else if (flag == 2) {
                                    urlIdCardBack = urlString;
                                    showHeadImage(urlIdCardBack);
                                    ivDeleteIdCardBack.setVisibility(View.VISIBLE);
                                } else if (flag == 3) {
                                    urlIdBook = urlString;
                                    showHeadImage(urlIdBook);
                                    ivDeleteIdBook.setVisibility(View.VISIBLE);
                                } else if (flag == 4) {
                                    urlIdBook1 = urlString;
                                    showHeadImage(urlIdBook1);
                                    ivDeleteIdBook1.setVisibility(View.VISIBLE);
                                } else if (flag == 5) {
                                    urlIdBook2 = urlString;
                                    showHeadImage(urlIdBook2);
                                    ivDeleteIdBook2.setVisibility(View.VISIBLE);
                                }
                                flagImg = currentFlag;
                            } else if ("1".equals(jsonObject.getString("code"))) {
                                // Rejected uploads keep whatever url the slot already had but
                                // reset its drawn image to the placeholder.
                                showToast(jsonObject.getString("busi_msg"));
                                showHeadImage("");
                            } else {
                                showToast(jsonObject.getString("msg"));
                                showHeadImage("");
                            }
                        } catch (Exception e) {
                            showHeadImage("");
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 提交认证申请
    private void submitApply(String surname, String firstname, String mobile, String cardNum, String vcode, String headImg, String cardImg, String cardImg2) {
        // The progress dialog is shown before the login check, so each exit path below, including
        // the early return, must dismiss it.
        GoloProgressDialog.showProgressDialog(this, "正在提交申请...");
        Map<String, String> map = new HashMap<>();
        if (MyApplication.user == null) {
            GoloProgressDialog.dismissProgressDialog(context);
            showActivity(context, LoginActivity.class);
            finish();
            return;
        }
        // The map carries the user id, both name parts, the ID number, the three image URLs and
        // the code. The mobile argument is passed to this method but is not put in the map.
        map.put("user_id", MyApplication.user.getUser_id());
        map.put("surname", surname);
        map.put("firstname", firstname);
        map.put("cardnum", cardNum);
        map.put("cardimg", cardImg);
        map.put("cardimg2", cardImg2);
        map.put("headimg", headImg);
        map.put("vcode", vcode);
        HttpRequest.post(this, "repair/technicianAuthentication/validateApply", map, false, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                GoloProgressDialog.dismissProgressDialog(context);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("0".equals(jsonObject.getString("code"))) {
                        // On success only a toast appears; the screen stays open and the entered
                        // fields and images are kept.
                        showToast("申请提交成功，敬请等待！");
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

            @Override
            public void myOnError(String msg) {
                GoloProgressDialog.dismissProgressDialog(context);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Handles the three popup buttons, which live in the popup's own view rather than the activity
     * layout. Gallery and camera record imageType and go through the permission check; the popup
     * stays open until the picked image has been handed to compression.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.localPhotos_btn2:
                    // 相册
                    imageType = 0;
                    permissions();
                    break;
                case R.id.photograph_btn2:
                    // 相机
                    imageType = 1;
                    permissions();
                    break;
                case R.id.cancel_btn2:
                    // 取消
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Add icons record the slot and then open the chooser. Delete icons must set flagImg
        // before calling showHeadImage(""), because that method picks the ImageView from flagImg,
        // not from an argument.
        switch (v.getId()) {
            case R.id.iv_add_header:
                // 添加头像
                flagImg = 0;
                showSelectPic();
                break;
            case R.id.iv_add_id_card_front:
                flagImg = 1;
                showSelectPic();
                break;
            case R.id.iv_add_id_card_back:
                flagImg = 2;
                showSelectPic();
                break;
            case R.id.iv_add_technician_id_book:
                flagImg = 3;
                showSelectPic();
                break;
            case R.id.iv_add_id_book_1:
                flagImg = 4;
                showSelectPic();
                break;
            case R.id.iv_add_id_book_2:
                flagImg = 5;
                showSelectPic();
                break;
            case R.id.iv_delete_img_header:
                // For example, deleting the header sets flagImg to 0, clears strHeader and
                // urlHeader, redraws ivAddHeader as the placeholder and hides its delete icon.
                // This makes the header check in submit fail again.
                flagImg = 0;
                strHeader = "";
                urlHeader = "";
                showHeadImage("");
                ivDeleteHeader.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_img_id_card_front:
                flagImg = 1;
                strIdCardFront = "";
                urlIdCardFront = "";
                showHeadImage("");
                ivDeleteIdCardFront.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_img_id_card_back:
                flagImg = 2;
                strIdCardBack = "";
                urlIdCardBack = "";
                showHeadImage("");
                ivDeleteIdCardBack.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_img_technician_id_book:
                flagImg = 3;
                strIdBook = "";
                urlIdBook = "";
                showHeadImage("");
                ivDeleteIdBook.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_img_id_book_1:
                flagImg = 4;
                strIdBook1 = "";
                urlIdBook1 = "";
                showHeadImage("");
                ivDeleteIdBook1.setVisibility(View.GONE);
                break;
            case R.id.iv_delete_img_id_book_2:
                flagImg = 5;
                strIdBook2 = "";
                urlIdBook2 = "";
                showHeadImage("");
                ivDeleteIdBook2.setVisibility(View.GONE);
                break;
            case R.id.btn_get_verification_code:
                // The number must be non-empty and pass MyUtils.checkTelNo before a code is
                // requested. Either failure returns without starting the countdown.
                if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    showToast(R.string.the_phone_number_can_not_be_empty);
                    return;
                }
                if (!MyUtils.checkTelNo(etMobile.getText().toString().trim())) {
                    showToast("手机号不匹配");
                    return;
                }
                getVCode(etMobile.getText().toString().trim());
                // The timer is created with 60000 and 1000 and the mobile field and button. It is
                // started right after the request is sent, not in its callback, so it starts even
                // if the server rejects the number.
                new TimerUtil(60000, 1000, etMobile, btnGetVerificationCode, getResources().getString(R.string.send_verification_code), getResources().getString(R.string.send_verification_code)).start();
                break;
            case R.id.btn_submit_apply:
                // 提交认证申请
                String strNameXing = etNameXing.getText().toString().trim();
                String strNameMing = etNameMing.getText().toString().trim();
                String strMobile = etMobile.getText().toString().trim();
                String strIdCard = etIdCard.getText().toString().trim();
                String strVerificationCode = etVerificationCode.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with a toast: header
                // image, surname, given name, mobile (empty, then format), ID number (empty, then
                // format), code, ID card front, ID card back. Slots 3 to 5 are not required.
                if (TextUtils.isEmpty(urlHeader)) {
                    showToast("请添加头像图片");
                    return;
                }
                if (TextUtils.isEmpty(strNameXing)) {
                    showToast("请填写姓氏");
                    return;
                }
                if (TextUtils.isEmpty(strNameMing)) {
                    showToast("请填写名字");
                    return;
                }
                if (TextUtils.isEmpty(strMobile)) {
                    showToast("手机号不能为空");
                    return;
                }
                if (!MyUtils.checkTelNo(strMobile)) {
                    showToast("手机号不匹配");
                    return;
                }
                if (TextUtils.isEmpty(strIdCard)) {
                    showToast("请填写身份证号");
                    return;
                }
                if (!MyUtils.checkCardNum(strIdCard)) {
                    showToast("请填写正确的身份证号");
                    return;
                }
                if (TextUtils.isEmpty(strVerificationCode)) {
                    showToast("验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(urlIdCardFront)) {
                    showToast("请补全身份证图片（正反面照）");
                    return;
                }
                if (TextUtils.isEmpty(urlIdCardBack)) {
                    showToast("请补全身份证图片（正反面照）");
                    return;
                }

                submitApply(strNameXing, strNameMing, strMobile, strIdCard, strVerificationCode, urlHeader, urlIdCardFront, urlIdCardBack);
                break;
        }
    }

    private void showSelectPic() {
        popupWindow = new PopupWindow(this);
        //载入弹出菜单的视图
        View viewPop = LayoutInflater.from(this).inflate(R.layout.activity_select_pic, null);
        //设置窗口大小
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Passing true makes the popup focusable, so it receives touches. Together with
        // setOutsideTouchable and a background drawable, this lets a tap outside it dismiss it.
        popupWindow = new PopupWindow(viewPop, width, height, true);
        //设置点击外部区域失去焦点
        popupWindow.setOutsideTouchable(true);
        //设置背景图
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        //获取弹窗依附的视图
        View viewLocation = LayoutInflater.from(this).inflate(R.layout.activity_user_center, null);
        //设置视图的位置
        popupWindow.showAtLocation(viewLocation, Gravity.CENTER, 0, 0);
        //给窗口添加点击事件
        viewPop.findViewById(R.id.localPhotos_btn2).setOnClickListener(listener);
        viewPop.findViewById(R.id.photograph_btn2).setOnClickListener(listener);
        viewPop.findViewById(R.id.cancel_btn2).setOnClickListener(listener);
    }

    /**
     * 申请权限
     */
    public void permissions() {
        // On API 23 and above, permissions are checked at runtime. Below 23 they are granted at
        // install, so the chosen source opens at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 0;
            // INTERNET is included in the request array but is not part of the grant check below.
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            //验证是否许可权限
            boolean grant = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (grant) {
                if (imageType == 0) {
                    localSelection();
                } else {
                    camera();
                }
            } else {
                //申请权限
                ActivityCompat.requestPermissions(context, permissions, REQUEST_CODE_CONTACT);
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
     * 申请权限结果返回处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils decides whether every requested permission was granted. Only then is the
        // source recorded in imageType opened; otherwise a warning toast is shown and nothing
        // opens.
        boolean isPermissionRequested = PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults);
        if (isPermissionRequested) {
            //已经全部授权
            if (imageType == 0) {
                localSelection();
            } else {
                camera();
            }
        } else {
            //没有全部授权
            showToast("权限不足，会导致拍照或相册选择图片失败！");
        }
    }

    // 显示头像
    private void showHeadImage(String UrlHead) {
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_add_img) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_add_img) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_add_img) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成

        // The target view comes from flagImg, so callers must set flagImg to the slot first.
        // Memory and disk caching are off, so each call loads the URI again.
        if (flagImg == 0) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddHeader, options);
        } else if (flagImg == 1) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddIdCardFront, options);
        } else if (flagImg == 2) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddIdCardBack, options);
        } else if (flagImg == 3) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddIdBook, options);
        } else if (flagImg == 4) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddIdBook1, options);
        } else if (flagImg == 5) {
            ImageLoader.getInstance().displayImage(UrlHead, ivAddIdBook2, options);
        }
    }

    private void localSelection() {
        // Request code 0 routes the result to the gallery branch of onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 0);
    }

    private void camera() {
        // No output URI is supplied, so the camera returns only a thumbnail bitmap under the
        // "data" extra. Request code 1 routes it to setImageCamera.
        Intent i = new Intent();
        i.setAction("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(i, 1);
    }

    /**
     * Each slot has a fixed file name in internal storage, so picking again for the same slot
     * replaces that slot's earlier file. A flagImg outside 0 to 5 leaves cutfile at its previous
     * value.
     */
    private void setImageCamera(Bitmap bitmap) {
        try {
            if (flagImg == 0) {
                cutfile = new File(getFilesDir().getPath(), "idHeaderImg.png");
            }
            if (flagImg == 1) {
                cutfile = new File(getFilesDir().getPath(), "idCardImg1.png");
            }
            if (flagImg == 2) {
                cutfile = new File(getFilesDir().getPath(), "idCardImg2.png");
            }
            if (flagImg == 3) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg.png");
            }
            if (flagImg == 4) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg1.png");
            }
            if (flagImg == 5) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg2.png");
            }
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }
            cutfile.createNewFile();
            mCutUri = Uri.fromFile(cutfile);
            FileOutputStream fos = new FileOutputStream(cutfile);
            // PNG is lossless, so the platform ignores the quality argument of 30 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
            fos.flush();
            fos.close();

            // ignoreBy(1) sets Luban's no-compress threshold to 1 KB. Compression runs
            // asynchronously, and onSuccess reads flagImg when it fires, passing that value to
            // uploadImg as the slot.
            Luban.with(this).load(cutfile).ignoreBy(1).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    // TODO 压缩开始前调用，可以在方法内启动 loading UI
                }

                @Override
                public void onSuccess(File file) {
                    if (flagImg == 0) {
                        strHeader = file.getPath();
                        uploadImg(strHeader, flagImg);
                    }
                    if (flagImg == 1) {
                        strIdCardFront = file.getPath();
                        uploadImg(strIdCardFront, flagImg);
                    }
                    if (flagImg == 2) {
                        strIdCardBack = file.getPath();
                        uploadImg(strIdCardBack, flagImg);
                    }
                    if (flagImg == 3) {
                        strIdBook = file.getPath();
                        uploadImg(strIdBook, flagImg);
                    }
                    if (flagImg == 4) {
                        strIdBook1 = file.getPath();
                        uploadImg(strIdBook1, flagImg);
                    }
                    if (flagImg == 5) {
                        strIdBook2 = file.getPath();
                        uploadImg(strIdBook2, flagImg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // TODO 当压缩过程出现问题时调用
                }
            }).launch();

            // The popup is dismissed right after compression is launched, not when it finishes.
            popupWindow.dismiss();
        } catch (Exception e) {
            // Any failure while writing the file still closes the chooser before the stack trace
            // is printed.
            popupWindow.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Decodes the full-size gallery image from its content URI. It then follows the same
     * slot-file, Luban and upload path as the camera branch.
     */
    private void setImagePhoto(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            if (flagImg == 0) {
                cutfile = new File(getFilesDir().getPath(), "idHeaderImg.png");
            }
            if (flagImg == 1) {
                cutfile = new File(getFilesDir().getPath(), "idCardImg1.png");
            }
            if (flagImg == 2) {
                cutfile = new File(getFilesDir().getPath(), "idCardImg2.png");
            }
            if (flagImg == 3) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg.png");
            }
            if (flagImg == 4) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg1.png");
            }
            if (flagImg == 5) {
                cutfile = new File(getFilesDir().getPath(), "idBookImg2.png");
            }
            if (cutfile.exists()) {
                cutfile.delete();
            }
            cutfile.createNewFile();
            mCutUri = Uri.fromFile(cutfile);
            FileOutputStream fos = new FileOutputStream(cutfile);
            // The finally block closes the output stream even if compress throws. The exception
            // still reaches the outer catch, which dismisses the popup.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Luban.with(this).load(cutfile).ignoreBy(1).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    // TODO 压缩开始前调用，可以在方法内启动 loading UI
                }

                @Override
                public void onSuccess(File file) {
                    if (flagImg == 0) {
                        strHeader = file.getPath();
                        uploadImg(strHeader, flagImg);
                    }
                    if (flagImg == 1) {
                        strIdCardFront = file.getPath();
                        uploadImg(strIdCardFront, flagImg);
                    }
                    if (flagImg == 2) {
                        strIdCardBack = file.getPath();
                        uploadImg(strIdCardBack, flagImg);
                    }
                    if (flagImg == 3) {
                        strIdBook = file.getPath();
                        uploadImg(strIdBook, flagImg);
                    }
                    if (flagImg == 4) {
                        strIdBook1 = file.getPath();
                        uploadImg(strIdBook1, flagImg);
                    }
                    if (flagImg == 5) {
                        strIdBook2 = file.getPath();
                        uploadImg(strIdBook2, flagImg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // TODO 当压缩过程出现问题时调用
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
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. If the user cancels, data is null, and the resulting
        // exception is caught and logged, leaving the slot unchanged.
        switch (requestCode) {
            case 0: //从相册获取图片
                try {
                    setImagePhoto(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case 1: // 拍照
                try {
                    // The camera thumbnail is read from the "data" extra; a missing extra throws
                    // and is caught below.
                    setImageCamera((Bitmap) data.getExtras().getParcelable("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2: //压缩获得小图
                try {
                    // This branch compresses the file behind mCutUri with a 200 KB threshold and
                    // then uploads it under the current flagImg, like the other branches.
                    Luban.with(this).load(mCutUri).ignoreBy(200).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // TODO 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            if (flagImg == 0) {
                                strHeader = file.getPath();
                                uploadImg(strHeader, flagImg);
                            }
                            if (flagImg == 1) {
                                strIdCardFront = file.getPath();
                                uploadImg(strIdCardFront, flagImg);
                            }
                            if (flagImg == 2) {
                                strIdCardBack = file.getPath();
                                uploadImg(strIdCardBack, flagImg);
                            }
                            if (flagImg == 3) {
                                strIdBook = file.getPath();
                                uploadImg(strIdBook, flagImg);
                            }
                            if (flagImg == 4) {
                                strIdBook1 = file.getPath();
                                uploadImg(strIdBook1, flagImg);
                            }
                            if (flagImg == 5) {
                                strIdBook2 = file.getPath();
                                uploadImg(strIdBook2, flagImg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // TODO 当压缩过程出现问题时调用
                        }
                    }).launch();
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets every slot index, path and URL field to its initial value once the activity is
        // destroyed.
        flagImg = 0;
        strHeader = "";
        strIdCardFront = "";
        strIdCardBack = "";
        strIdBook = "";
        strIdBook1 = "";
        strIdBook2 = "";

        urlHeader = "";
        urlIdCardFront = "";
        urlIdCardBack = "";
        urlIdBook = "";
        urlIdBook1 = "";
        urlIdBook2 = "";
    }
}
