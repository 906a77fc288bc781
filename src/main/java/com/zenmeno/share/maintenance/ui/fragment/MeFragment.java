/*
 * Renders the signed-in user's profile page and sends each tap on it to another screen, a web page
 * or a popup. When the page becomes visible, onResume (only while tab 2 of MainMapActivity is
 * selected) and onHiddenChanged run a refresh: getTechnicianDepositInfo caches the deposit state
 * in SharedPreference, setData draws the page from the cached MyApplication user and those
 * preferences, and getUserInfo reloads the user from the server and switches the role-specific
 * sections. Changing the head picture goes through a fixed chain: showProfilePhoto sets imageType,
 * permissions picks gallery (request 0) or camera (request 1), and onActivityResult sends either
 * result to a crop activity (request 2). It then compresses the crop with Luban and uploads it
 * with updateImageTest. The crop builders store the crop target in mCutUri, and pictureCompression
 * reads it later, so the two steps depend on that field.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.DeviceCertificationActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.ReplacePhoneActivity;
import com.zenmeno.share.maintenance.activity.SecurityInformationActivity;
import com.zenmeno.share.maintenance.activity.SoftwareSettingsActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.user.ReplaceEmailActivity;
import com.zenmeno.share.maintenance.bean.HeadPortrait;
import com.zenmeno.share.maintenance.bean.UserInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.WsOrderInfo;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.activity.MeDevicesActivity;
import com.zenmeno.share.maintenance.ui.activity.MePartnerActivity;
import com.zenmeno.share.maintenance.ui.activity.MeSharerActivity;
import com.zenmeno.share.maintenance.ui.activity.MeStoreActivity;
import com.zenmeno.share.maintenance.ui.activity.MeStationActivity;
import com.zenmeno.share.maintenance.ui.activity.MeTechnicianActivity;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.ui.activity.StationOrderActivity;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.Displayer;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.widget.BottomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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
 * 我的
 */
@SuppressLint("ValidFragment")
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UserCenterActivity";
    private RelativeLayout rlTitleBarBack;
    private ImageView ivTitleBarLeft;
    private TextView tvTitleBarTitle;
    private ImageView ivTitleBarRight;
    private LinearLayout lyBackgroud;
    private ImageView ivHeadPic;
    private TextView tvNicheng;
    private TextView tvRealNameState;
    private TextView tvCertifiedTechnician;
    private TextView tvDepositState;
    private TextView tvMobileState;
    private TextView tvEmailState;
    private RelativeLayout rlMaintenanceCertification;
    private RelativeLayout rlMyDeposit;
    private RelativeLayout rlSecurityCenter;
    private RelativeLayout rlDeviceCertification;
    private RelativeLayout rlMobile;
    private RelativeLayout rlEmail;
    /**
     * 0 selects the gallery and 1 selects the camera. The field is read again after an
     * asynchronous permission prompt, so it must keep its value until onRequestPermissionsResult
     * runs.
     */
    private int imageType = 0;
    private PopupWindow popupWindow;
    /**
     * Crop output location. CutForPhoto or CutForCamera writes it just before the crop activity
     * starts, and pictureCompression reads it once the crop result (request 2) comes back.
     */
    private Uri mCutUri;
    /**
     * Loaded from the "is_payment_deposit" preference in setData and read by the deposit row in
     * onClick, so it reflects the last setData call rather than the latest server answer.
     */
    private boolean isPayDeposit = false;
    private String imageUrl = "";
    /**
     * Device-code popup. It is created on first use and reused afterwards, so its content view and
     * the listeners bound to it outlive single calls.
     */
    private PopupWindow window;
    private boolean isTailoring = false;
    private String isBusiness = "0";
    /**
     * Status string "0", "1" or "2", mapped to certification labels in setData. It is first read
     * from the cached user in init and replaced whenever getUserInfo succeeds.
     */
    private String stateCertification;
    private RelativeLayout rl_em_store;
    private UserInfo userInfo;
    private WsOrderInfo order;
    private String url;
    private WebViewEntity entity;
    private LinearLayout ll_technician;
    private LinearLayout ll_sharer;
    private LinearLayout ll_partner;
    /**
     * Role code from the last successful getUserInfo: "1" technician, "2" partner, "3" sharer. It
     * stays null until that response arrives, and the rl_me_content tap does nothing while it is
     * null.
     */
    private String roleType;
    private TextView tv_modify_name;
    private TextView tv_partner_num;
    /**
     * 返回文件
     */
    private File cutfile;
    private File file;

    @Override
    protected int getLayout() {
        return R.layout.fragment_me;
    }

    /**
     * Binds every view the page uses, registers this fragment as the click listener for each
     * tappable row, and initialises the shared ImageLoader singleton that showHeadImage relies on.
     */
    @Override
    protected void initView(View view) {
        rlTitleBarBack = view.findViewById(R.id.rl_title_bar_back);
        ivTitleBarLeft = view.findViewById(R.id.iv_title_bar_left);
        rl_em_store = view.findViewById(R.id.rl_me_store);
        tvTitleBarTitle = view.findViewById(R.id.tv_title_bar_title);
        ivTitleBarRight = view.findViewById(R.id.iv_title_bar_right);
        lyBackgroud = view.findViewById(R.id.ly_background);
        ivHeadPic = view.findViewById(R.id.iv_head_pic);
        tvNicheng = view.findViewById(R.id.tv_nicheng);
        tvRealNameState = view.findViewById(R.id.tv_real_name_state);
        tvCertifiedTechnician = view.findViewById(R.id.tv_technician_certified);
        tvDepositState = view.findViewById(R.id.tv_deposit_state);
        tvMobileState = view.findViewById(R.id.tv_binding_mobile);
        tvEmailState = view.findViewById(R.id.tv_binding_email);
        rlMaintenanceCertification = view.findViewById(R.id.rl_maintenance_certification);
        rlMyDeposit = view.findViewById(R.id.rl_myDeposit);
        rlSecurityCenter = view.findViewById(R.id.rl_security_center);
        rlDeviceCertification = view.findViewById(R.id.rl_device_operate_certification);
        rlMobile = view.findViewById(R.id.rl_mobile);
        rlEmail = view.findViewById(R.id.rl_email);
        ll_technician = view.findViewById(R.id.ll_technician);
        ll_sharer = view.findViewById(R.id.ll_sharer);
        ll_partner = view.findViewById(R.id.ll_partner);
        tv_modify_name = view.findViewById(R.id.tv_modify_name);
        tv_partner_num = view.findViewById(R.id.tv_partner_num);

        tv_modify_name.setOnClickListener(this);

        //初始化监听
        view.findViewById(R.id.rl_technician).setOnClickListener(this);
        view.findViewById(R.id.rl_contribution).setOnClickListener(this);
        view.findViewById(R.id.tv_switch).setOnClickListener(this);
        view.findViewById(R.id.rl_paid).setOnClickListener(this);
        view.findViewById(R.id.rl_me_station).setOnClickListener(this);
        view.findViewById(R.id.rl_me_devices).setOnClickListener(this);
        view.findViewById(R.id.rl_me_content).setOnClickListener(this);
        view.findViewById(R.id.rl_me_station_sharer).setOnClickListener(this);
        view.findViewById(R.id.rl_income).setOnClickListener(this);
        ivHeadPic.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rl_em_store.setOnClickListener(this);
        rlSecurityCenter.setOnClickListener(this);
        rlMaintenanceCertification.setOnClickListener(this);
        rlMyDeposit.setOnClickListener(this);
        rlDeviceCertification.setOnClickListener(this);
        view.findViewById(R.id.rl_software_settings).setOnClickListener(this);
        // 必须在使用前初始化
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getContext());
        ImageLoader.getInstance().init(config);
        // Only the exact language string "zh-cn" shows the phone row. Any other value, including
        // an empty one, shows the email row instead, so exactly one of the two is visible.
        if (TextUtils.equals(LanguageUtils.getlanguage(), "zh-cn")) {
            rlMobile.setVisibility(View.VISIBLE);
            rlEmail.setVisibility(View.GONE);
        } else {
            rlEmail.setVisibility(View.VISIBLE);
            rlMobile.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the search flag and the saved search keyword, then takes the certification status
     * from the cached user. Unlike setData, this line expects getUser_2() to already return a
     * user.
     */
    @Override
    protected void init() {
        super.init();
        MyApplication.isSearch = false;
        SharedPreference.getInstance().saveString(getContext(), "searchWsKeyword", "");
        stateCertification = MyApplication.getInstance().getUser_2().getStatus();
    }

    /**
     * Resets imageType to the gallery default on every resume. The cast means the host activity
     * must be MainMapActivity.
     */
    @Override
    public void onResume() {
        imageType = 0;
        super.onResume();
        MainMapActivity activity = (MainMapActivity) getActivity();
        TabLayout mTabLayout = activity.mTabLayout;
        if (mTabLayout != null) {
            // Refreshes only while the third tab (position 2) is selected. The deposit request is
            // asynchronous, so setData, which runs right after it, shows deposit values cached by
            // an earlier request.
            if (mTabLayout.getSelectedTabPosition() == 2) {
                getTechnicianDepositInfo();
                setData();
                // When the "isLogout" flag is set, the server refresh is skipped and the page
                // keeps its cached data.
                boolean aBoolean = SharedPreference.getInstance().getBoolean(getContext(), "isLogout", false);
                if (aBoolean) {
                    Log.d(TAG, "CSP: abc");
                } else {
                    Log.d(TAG, "CSP: user");
                    getUserInfo();
                }
            }

        }
    }

    /**
     * 获取用户设置的个人信息
     */
    private void setData() {
        // The user-dependent rows are drawn only when a cached user exists. The deposit row below
        // is drawn either way from preferences.
        if (MyApplication.getInstance().getUser_2() != null) {
            showHeadImage(MyApplication.getInstance().getUser_2().getUrl());
            tvNicheng.setText(MyApplication.getInstance().getUser_2().getNick_name());
            // Empty or null status shows "uncertified". A status other than "0", "1" or "2" leaves
            // the label unchanged.
            if (!TextUtils.isEmpty(stateCertification)) {
                if (stateCertification.equals("0")) {
                    tvCertifiedTechnician.setText(R.string.uncertified);
                } else if (stateCertification.equals("1")) {
                    tvCertifiedTechnician.setText(R.string.authenticated);
                } else if (stateCertification.equals("2")) {
                    tvCertifiedTechnician.setText(R.string.be_rejected);
                }
            } else {
                tvCertifiedTechnician.setText(R.string.uncertified);
            }
            // Phone and email are shown only when their bind flag is exactly "1"; otherwise the
            // row says unbound.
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
        isPayDeposit = SharedPreference.getInstance().getBoolean(getContext(), "is_payment_deposit", false);
        if (isPayDeposit) {
            tvDepositState.setText("¥" + SharedPreference.getInstance().getString(getContext(), "deposit_amount", "0"));
        }
        // Final deposit label from "deposit_state": 2 shows the refunding text, 0 shows unpaid,
        // and any other value shows the amount. For example, state 1 with amount "200.0" shows
        // "¥200.0". The amount is saved with String.valueOf(double), so it always has a decimal
        // part.
        if (SharedPreference.getInstance().getInt(getContext(), "deposit_state", 0) == 2) {
            tvDepositState.setText("退款中");
        } else {
            if (SharedPreference.getInstance().getInt(getContext(), "deposit_state", 0) == 0) {
                tvDepositState.setText(R.string.unpaid);
            } else {
                tvDepositState.setText("¥" + SharedPreference.getInstance().getString(getContext(), "deposit_amount", "0"));
            }
        }
    }

    /**
     * 点击跳转
     */
    @Override
    public void onClick(View v) {
        // Routes each registered view id. Every branch starts another screen, opens a web page,
        // opens a dialog or popup, or shows a toast.
        switch (v.getId()) {
            case R.id.iv_head_pic://头像
                showProfilePhoto();
                break;
            case R.id.rl_mobile:
                showReplacePhone();
                break;
            case R.id.rl_email://前往切换邮箱页
                startActivity(new Intent(getContext(), ReplaceEmailActivity.class));
                break;
            case R.id.rl_maintenance_certification://前往技师认证页面
                // Builds the certification page address from the cached user's id with fixed
                // channel_id=2 and client_type=android, and opens it with startWebView. The H5
                // rows below use startCommonWebView with getUserId_2 instead.
                url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "system?action=technician_apply.technician_validate&user_id="
                        + MyApplication.getInstance().getUser_2().getUser_id() + "&channel_id=2&client_type=android";
                entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle("2131493346");
                GoloIntentManager.startWebView(getContext(), entity);
                break;
            case R.id.rl_myDeposit://前往我的保证金页
                // Deposit routing. Paid, or state 2 (refunding), opens the deposit details. State
                // 0 opens the payment screen tagged from=payDeposit. Any other combination falls
                // through with no action.
                if (isPayDeposit) {
                    startActivity(new Intent(getContext(), MyDepositActivity.class));
                    break;
                }
                if (SharedPreference.getInstance().getInt(getContext(), "deposit_state", 0) == 2) {
                    startActivity(new Intent(getContext(), MyDepositActivity.class));
                    break;
                }
                if (SharedPreference.getInstance().getInt(getContext(), "deposit_state", 0) == 0) {
                    Intent intent = new Intent(getContext(), PayDepositActivity.class);
                    intent.putExtra("from", "payDeposit");
                    startActivity(intent);
                    break;
                }
                break;
            case R.id.rl_device_operate_certification://前往管理号输入框
                showDeviceCertificationCode();
                break;
            case R.id.rl_security_center://安全中心 前往修改密码页
                startActivity(new Intent(getContext(), SecurityInformationActivity.class));
                break;
            case R.id.rl_software_settings:
                startActivity(new Intent(getContext(), SoftwareSettingsActivity.class));
                break;
            case R.id.rl_contribution://功能未上线
                showToast("正在开发中，敬请期待");
                break;
            case R.id.rl_income:
                // Income page. The user id goes in as the mechanicCode query parameter after the
                // hash route.
                url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/money?mechanicCode=" + MyApplication.getInstance().getUserId_2();
                entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle("我的收入");
                GoloIntentManager.startCommonWebView(getContext(), entity);
                break;
            case R.id.rl_me_store:
                MeStoreActivity.startActivity(getContext());
                break;
            case R.id.rl_me_station://我的工位
                startActivity(new Intent(getContext(), MeStationActivity.class));
                break;
            case R.id.rl_technician://我评价过的
                url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/myEvaluate?mechanicCode=" + MyApplication.getInstance().getUserId_2();
                entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle("我评价过的");
                GoloIntentManager.startCommonWebView(getContext(), entity);
                break;
            case R.id.rl_me_devices:
                startActivity(new Intent(getContext(), MeDevicesActivity.class));
                break;
            case R.id.rl_paid://已购买
                startActivity(new Intent(getContext(), StationOrderActivity.class));
                break;
            case R.id.rl_me_content:
                // Opens the role-specific page for roleType "1", "2" or "3". Any other value, or
                // null before getUserInfo has answered, opens nothing.
                if ("1".equals(roleType)) {
                    startActivity(new Intent(getContext(), MeTechnicianActivity.class));
                } else if ("2".equals(roleType)) {
                    startActivity(new Intent(getContext(), MePartnerActivity.class));
                } else if ("3".equals(roleType)) {
                    startActivity(new Intent(getContext(), MeSharerActivity.class));
                }
                break;
            case R.id.rl_me_station_sharer:
                url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/stationList?mechanicCode=" + MyApplication.getInstance().getUserId_2();
                entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle("我介绍的工位");
                GoloIntentManager.startCommonWebView(getContext(), entity);
                break;
            case R.id.tv_switch:
                // Opens role selection with a title string shown on that screen.
                SelectRolesActivity.jumpStartActivity(getContext(), "切换身份");
                break;
        }
    }


    /**
     * 设置个人头像
     */
    private void showProfilePhoto() {
        // Only fixes the source in imageType; permissions then decides whether to start at once or
        // after a permission prompt. Cancel leaves everything unchanged.
        DialogUtil.showPicSelect(getContext(), new DialogUtil.DialogListener2() {

            @Override
            public void optionOne() {
                imageType = 1;//拍照
                permissions();
            }

            @Override
            public void optionTwo() {
                imageType = 0;//相册
                permissions();
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * 从相册选择
     */
    private void localSelection() {
        // Picks an image with request code 0. If no app can handle the pick intent, the exception
        // is swallowed and nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 处理相册、相机与裁剪的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form one chain: 0 gallery result, 1 camera result, 2 crop result. Both 0
        // and 1 restart the flow as a crop with code 2, and only a successful crop reaches
        // compression.
        switch (requestCode) {
            case 0:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // A null data intent throws inside the try; the catch handles it the same
                        // way as a cancelled pick.
                        String path = data.getDataString();
                        if (TextUtils.isEmpty(path))
                            return;
                        startActivityForResult(CutForPhoto(data.getData()), 2);//裁剪
                    } else {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                } catch (Exception e) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    return;
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote into the external cache directory as "output.png" (see
                    // cameraPic), so CutForCamera must be given the same directory and name to
                    // find the photo.
                    String path = getContext().getExternalCacheDir().getPath();
                    if (TextUtils.isEmpty(path))
                        return;
                    Intent cropIntent = CutForCamera(path, "output.png");
                    // CutForCamera returns null when it cannot create its output file. In that
                    // case the crop is skipped.
                    if (cropIntent == null) {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                        return;
                    }
                    startActivityForResult(cropIntent, 2);
                } else {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
                break;
            case 2:
                // On success the cropped file sits at mCutUri, set by whichever crop builder ran.
                if (resultCode == Activity.RESULT_OK) {
                    pictureCompression();
                } else {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * 压缩裁剪后的图片并上传
     */
    private void pictureCompression() {
        //刷新相册
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mCutUri));
        // Luban runs asynchronously: launch returns at once, and the upload starts later from
        // onSuccess with the compressed file's path. Compression errors end the flow silently,
        // with no upload and no message.
        try {
            Luban.with(getContext())
                    .load(mCutUri)
                    .ignoreBy(150)//图片大小低于150k的不压缩
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            String absolutePath = file.getPath();
                            updateImageTest(absolutePath);//上传头像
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
     * 设置图片
     */
    private void showHeadImage(String url) {
        // An empty or null URL leaves the current image in place instead of showing the
        // placeholder.
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new Displayer(0))
                    .showImageOnLoading(R.drawable.square_default_head) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.square_default_head)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.square_default_head)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
            ImageLoader.getInstance().displayImage(url, ivHeadPic, options);
        }
    }

    /**
     * 相机
     */
    private void cameraPic() {
        // The photo target in the external cache directory is deleted and recreated, so the camera
        // always writes a fresh file under the name that onActivityResult case 1 expects.
        File file = new File(getContext().getExternalCacheDir(), "output.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Uri uri;
            // From Android N on, file URIs cannot be passed to another app, so the file is shared
            // through the app's FileProvider authority, which must match the manifest declaration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(),
                        "com.zenmeno.share.maintenance.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 routes the result to the camera branch of onActivityResult.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 相册返回的图片裁剪
     */
    @NonNull
    private Intent CutForPhoto(Uri uri) {
        // Builds a 1:1 crop to 200x200 for a gallery image. The result is written to pic.png at
        // the external storage root and not returned in the intent ("return-data" false). On
        // IOException while creating that file it returns null.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置裁剪图片的存储路径
            cutfile = new File(Environment.getExternalStorageDirectory().
                    getPath(), "pic.png");
            if (cutfile.exists()) {
                cutfile.delete();
                Log.d(TAG, "CutForPhoto: " + cutfile.getPath());
            }
            cutfile.createNewFile();
            Log.d(TAG, "CutForPhoto: " + cutfile.toString());
            //初始化 uri
            Uri imageUri = Uri.fromFile(cutfile);
            // pictureCompression reads this field after the crop returns, so it must be set before
            // the crop activity starts.
            mCutUri = imageUri;
            Log.d(TAG, "mCameraUri: " + mCutUri.toString());
            intent.putExtra("crop", true);// 允许裁剪
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);   // 输出图片大小
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            intent.putExtra("noFaceDetection", true); // no face detection
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 相机拍摄图片裁剪
     *
     * @param path     路径
     * @param fileName 文件名
     */
    @NonNull
    private Intent CutForCamera(String path, String fileName) {
        // Builds the same 1:1, 200x200 crop for the camera photo, writing to cutcamera.png and
        // asking for JPEG output. The source comes from path plus fileName, and the result is null
        // if the output file cannot be created.
        try {
            //创建用于保存剪裁图片的文件
            File cameraCutFile = new File(Environment.getExternalStorageDirectory().
                    getPath(), "cutcamera.png");
            if (cameraCutFile.exists()) {
                cameraCutFile.delete();
            }
            cameraCutFile.createNewFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            File file = new File(path, fileName);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(),
                        "com.zenmeno.share.maintenance.fileprovider", file);
                // On N and later the crop app receives a content URI for the camera file and needs
                // this temporary read grant to open it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // The crop output stays a plain file URI, and mCutUri points at it for the compression
            // step.
            Uri imageUri = Uri.fromFile(cameraCutFile);
            mCutUri = imageUri;
            intent.putExtra("crop", true);// 允许裁剪
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);   // 输出图片大小
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传图片到服务器
     *
     * @param path 图片路径
     */
    private void updateImageTest(String path) {
        // Uploads the compressed head picture as the multipart field "pic". The local file is
        // deleted after the request ends, whether it failed or returned a response.
        File file = new File(path);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        HttpParamsUtils.putBaseParamas(params);
        // The signature is computed over user_id plus the base parameters before "sign" is added,
        // so the sign value is never part of its own input. All parameters, sign included, are
        // then sent both in the query string and in the form body.
        final String sign = HttpParamsUtils.getRequestSign(params);
        params.put("sign", sign);
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/user/setface";
        url = HttpParamsUtils.appendParams(url, params);
        Log.d(TAG, "url: " + url);
        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .url(url)
                .params(params);
        postFormBuilder.addFile("pic", file.getName(), file).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                GoloProgressDialog.dismissProgressDialog(getContext());
                e.printStackTrace();
                showToast(getContext().getResources().getString(R.string.net_request_error));
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                GoloProgressDialog.dismissProgressDialog(getContext());
                Log.d(TAG, "onResponse: " + response);
                try {
                    Gson gson = new Gson();
                    HeadPortrait headPortrait = gson.fromJson(response, HeadPortrait.class);
                    // Code 0 is success. The new URL is shown, stored on the application's user
                    // object and saved as the "userHeader" preference. Code 1 shows the server
                    // message and, for business code "2000013", opens login. Any other code just
                    // shows the message.
                    if (headPortrait.getCode() == 0) {
                        showToast(getContext().getResources().getString(R.string.head_image));//头像上传成功
                        showHeadImage(headPortrait.getData().getUrl());//展示头像
                        MyApplication.getInstance().user.setUrl(headPortrait.getData().getUrl());//更新本地保存的地址
                        String userHeader = MyApplication.getInstance().user.getUrl();
                        SharedPreference.getInstance().saveString(getContext(), "userHeader", userHeader);//保存好本地的头像地址
                    } else if (1 == headPortrait.getCode()) {
                        showToast(headPortrait.getBusi_msg());
                        if ("2000013".equals(headPortrait.getBusi_code())) {
                            showActivity(getActivity(), LoginActivity.class);
                        }
                    } else {
                        showToast(headPortrait.getBusi_msg());//头像上传失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        // Runs right after the request is queued, before any response arrives.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * 通过动态管理系统权限
     */
    public void permissions() {
        // From API 23 on, the picker or camera starts at once only if phone state, storage write
        // and camera are all already granted. If any one is missing, all four are requested with
        // code 0, and onRequestPermissionsResult resumes the flow. Below API 23 permissions are
        // granted at install, so the flow starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 0);
            } else {
                // imageType chooses the branch: 0 gallery, anything else camera.
                if (imageType == 0) {
                    localSelection();//从相册选择
                } else {
                    cameraPic();//相机拍摄
                }
            }
        } else {
            if (imageType == 0) {
                localSelection();//从相册选择
            } else {
                cameraPic();
            }
        }
    }

    /**
     * 权限返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Does not check requestCode. When PermissionUtils.requestPermissionsResult returns true,
        // it continues with the source stored in imageType; otherwise it shows the
        // missing-permission toast and stops.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults)) {
            if (imageType == 0) {
                localSelection();//从相册选择
            } else {
                cameraPic();//相机拍摄
            }
        } else {
            showToast(getContext().getResources().getString(R.string.permissions_lack));
        }
    }


    /**
     * Shows a full-screen popup asking for the management code. A fresh layout is inflated on
     * every call, but the popup keeps the first one, so the view is reassigned to the popup's own
     * content before listeners are attached. This makes the listeners bind to the views actually
     * on screen.
     */
    private void showDeviceCertificationCode() {
        View view = ((LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_device_certification_code, null);
        if (window == null) {
            window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        view = window.getContentView();
        window.setFocusable(true);
        // ARGB colour with alpha 0xb0, a translucent dark backdrop behind the dialog.
        ColorDrawable color = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(color);
        window.setOutsideTouchable(true);
        window.showAtLocation((View) getActivity().findViewById(R.id.rl_device_operate_certification), Gravity.CENTER, 0, 0);
        // Touches not consumed by the input or the buttons reach the root view and dismiss the
        // popup. Returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });

        final EditText etDevicePassword = view.findViewById(R.id.et_device_certification_code);
        // Cleared each time the popup opens, because the reused view would otherwise still hold
        // the previous entry.
        etDevicePassword.setText("");
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDevicePassword.setText("");
                window.dismiss();
            }
        });
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etDevicePassword.getText().toString().trim();
                // Whitespace-only input counts as empty after trim and only shows a prompt.
                // Otherwise the field is cleared before the asynchronous check starts.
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
     * 判断管理员账号密码
     *
     * @param password
     */
    private void checkPassword(String password) {
        // Without a cached user, it opens login and sends nothing.
        Map<String, String> params = new HashMap<>();
        if (MyApplication.getInstance().user == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
        params.put("password", password);
        HttpRequest.post(getContext(), "repair/uploadDeviceVideo/checkPassword", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "checkPassword: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Code "0" means the password was accepted: the popup closes and the
                    // certification screen opens. Code "1" shows "busi_msg", and any other code
                    // shows "msg". A missing key throws and is caught, so nothing is shown.
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        Intent intent = new Intent(getContext(), DeviceCertificationActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(code)) {
                        showToast(object.getString("busi_msg"));
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(getContext().getResources().getString(R.string.net_request_error));//网络不给力，请稍后重试
            }
        });
    }

    /**
     * 刷新个人信息
     */
    private void getUserInfo() {
        // The stored user id is used twice, as the mechanicCode parameter and as the last path
        // segment. An empty id leaves the path ending in a slash.
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", SharedPreference.getInstance().getString(getContext(), "userId", ""));
        HttpRequest.post(getContext(), "repair/appUser/getUserInfo/" + SharedPreference.getInstance().getString(getContext(), "userId", ""), params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e(TAG, "getUserInfo: " + response);
                try {
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(response, UserInfo.class);
                    // On code "0" the fetched user replaces the cached one in MyApplication.
                    // stateCertification is also replaced here, and setData uses it the next time
                    // it runs.
                    if ("0".equals(userInfo.getCode())) {
                        UserInfoBean user = userInfo.getData();
                        MyApplication.getInstance().setUser(user);
                        isBusiness = userInfo.getData().getIsBusiness();
                        ImageLoad.imageDefaultLoad(userInfo.getData().getUrl(), ivHeadPic, R.mipmap.icon_default);
                        //进入app默认判断
                        stateCertification = userInfo.getData().getStatus();
                        roleType = user.roleType;
                        // Each known role shows one section and hides the other two, and sets the
                        // role badge behind the name. Only role "3" shows the partner number, for
                        // example "合伙人编码：" followed by partnerNum. An unknown role leaves the
                        // sections as they were.
                        if ("1".equals(roleType)) {
                            ll_technician.setVisibility(View.VISIBLE);
                            ll_sharer.setVisibility(View.GONE);
                            ll_partner.setVisibility(View.GONE);
                            tv_partner_num.setVisibility(View.GONE);
                            tv_modify_name.setBackgroundResource(R.mipmap.icon_my_technician);
                        } else if ("2".equals(roleType)) {
                            ll_sharer.setVisibility(View.GONE);
                            ll_partner.setVisibility(View.VISIBLE);
                            tv_partner_num.setVisibility(View.GONE);
                            ll_technician.setVisibility(View.GONE);
                            tv_modify_name.setBackgroundResource(R.mipmap.icon_my_parther);
                        } else if ("3".equals(roleType)) {
                            ll_sharer.setVisibility(View.VISIBLE);
                            ll_technician.setVisibility(View.GONE);
                            ll_partner.setVisibility(View.GONE);
                            tv_partner_num.setVisibility(View.VISIBLE);
                            tv_modify_name.setBackgroundResource(R.mipmap.icon_my_sharer);
                            tv_partner_num.setText("合伙人编码：" + user.partnerNum);
                        }
                        // Unlike setData, the phone number is shown exactly as returned, without
                        // checking a bind flag. Email still depends on is_bind_email being "1".
                        tvMobileState.setText(userInfo.getData().getMobile());
                        if ("1".equals(userInfo.getData().getIs_bind_email())) {
                            tvEmailState.setText(userInfo.getData().getEmail());
                        } else {
                            tvEmailState.setText(R.string.unbound);
                        }
                        Log.d(TAG, "success");
                    } else if ("1".equals(userInfo.getCode())) {
                        showToast(userInfo.getBusi_msg());
                        // Business code "2000013" sends the user to login, the same way the avatar
                        // upload does.
                        if ("2000013".equals(userInfo.getBusi_code())) {
                            showActivity(getActivity(), LoginActivity.class);
                        }
                    } else {
                        showToast(userInfo.getBusi_msg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("getUserInfo", e.getMessage());
                }
            }

            // Network errors are ignored here, and the page keeps showing cached data.
            @Override
            public void myOnError(String error) {

            }
        });
    }


    /**
     * Runs when the fragment is shown or hidden inside its activity. On show it redraws from
     * cache, then either finishes the host activity if "isLogout" is set or reloads the user.
     * Unlike onResume, it does not check the tab or reload the deposit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setData();
            boolean aBoolean = SharedPreference.getInstance().getBoolean(getContext(), "isLogout", false);
            if (aBoolean) {
                Log.d(TAG, "CSP: abc");
                getActivity().finish();
            } else {
                Log.d(TAG, "CSP: user");
                getUserInfo();
            }
        }
    }

    private void gotoLogin() {

        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Without a cached user, it returns with nothing sent and the cached deposit values unchanged.
     */
    private void getTechnicianDepositInfo() {
        Map<String, String> params = new HashMap<>();
        if (MyApplication.getInstance().user == null) {
            return;
        }
        params.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
        HttpRequest.post(getContext(), "repair/appointment_work_shop/qry_deposit_state", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        JSONObject data = object.getJSONObject("data");
                        // Both values are read before anything is saved, so a response missing
                        // "state" or "depositAmount" throws into the catch and leaves the cached
                        // values unchanged.
                        int state = data.getInt("state");
                        double depositAmount = data.getDouble("depositAmount");
                        // State 1 and state 0 set both the state and the paid flag. State 2
                        // (refunding) sets only the state and keeps the previous paid flag. Any
                        // other state changes neither, but the amount below is saved in every
                        // case.
                        if (1 == state) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 1);
                            SharedPreference.getInstance().saveBoolean(getContext(), "is_payment_deposit", true);
                        } else if (state == 0) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 0);
                            SharedPreference.getInstance().saveBoolean(getContext(), "is_payment_deposit", false);
                        } else if (2 == state) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 2);
                        }
                        // Stored as String.valueOf(double): an amount of 200 is saved as "200.0",
                        // and setData shows it as "¥200.0".
                        SharedPreference.getInstance().saveString(getContext(), "deposit_amount", String.valueOf(depositAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Toast.makeText(getContext(), getResources().getString(R.string.net_request_error), Toast.LENGTH_SHORT).show();//网络不给力
            }
        });
    }

    /**
     * Bottom sheet with a replace action. Tapping the outer frame or cancel only closes it, and
     * replace closes it before opening the phone replacement screen.
     */
    private void showReplacePhone() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_replace_phone, null);
        RelativeLayout rlOutside = contentView.findViewById(R.id.frame);
        TextView tvReplacePhone = contentView.findViewById(R.id.tv_replace_phone);
        TextView tvCancel2 = contentView.findViewById(R.id.cancel_btn2);
        // setCanCancel(true) lets the dialog close through the platform's cancel paths as well as
        // through the views wired below.
        final BottomDialog dialog = new BottomDialog.Builder(getContext())
                .setCanCancel(true)
                .setContentView(contentView)
                .build();
        rlOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvReplacePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getContext(), ReplacePhoneActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }


}
