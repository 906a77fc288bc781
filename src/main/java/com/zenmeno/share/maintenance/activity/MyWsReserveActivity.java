/*
 * Shows one workshop appointment and offers scanning, cancelling and navigation for it. onResume
 * either closes the screen, when HttpConstant.isSigned was set, or fetches appoint_info. The
 * appointment id comes from the intent or, failing that, from the stored "appointid". The reply
 * fills appointInfo, and setData copies it into the views, into the station coordinates wsLat and
 * wsLng, and into the appointState that the scan button hands to ZXingScannerActivity. The
 * coordinates gate navigation, which tries one map app by URI intent, then a second, then a web
 * direction page.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.AppointInfoBean;
import com.zenmeno.share.maintenance.bean.MyOrderBean;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MapUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks on the scan button and on the cancel and navigation texts registered in initView.
 */
public class MyWsReserveActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyWsReserveActivity";
    /**
     * Intent extra key for the appointment id read in onCreate.
     */
    public static final String APPOINT_ID = "appoint_id";
    // 相机权限是否被拒绝
    private Boolean isCamera = false;

    private TextView tvWsReserveCancel;
    private TextView tvWsNavigation;// 导航
    private Button btn_ws_reserve_scan;

    private ImageView ivWsImg;
    private TextView tvWsName, tvWsAddress, tvWsReserveDate, tvWsReserveTime, tvWsReserveHop,
            tv_my_reserve_ws_car, tv_my_reserve_ws_cost;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MyDialog dialogCancelReserve;
    private MyDialog dialogPayDeposit;

    private MyOrderBean myOrderBean;

    /**
     * Built in setData only after appoint_info has returned data. Until then it is null, and the
     * scan button passes null.
     */
    private UserAppointStateBean appointState;
    private AppointInfoBean appointInfo;
    private UserAppointStateBean.Appoint appoint;

    private String appointId;

    /**
     * These start at zero so the check in onClick reports an unknown location until
     * appoint_info answers. A successful answer overwrites them.
     */
    private double wsLat = 0;// 终点纬度
    private double wsLng = 0;// 终点经度

    /**
     * Holds both the denied and the permanently denied permissions from the latest request, and is
     * cleared at the start of each denial callback.
     */
    private List<String> mPermanentDenied = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ws_my_reserve);
        Intent i = getIntent();
        if (null != i) {
            // A missing extra leaves appointId null, and getData and cancelReserve then fall back
            // to the stored "appointid".
            appointId = i.getStringExtra(APPOINT_ID);
            System.out.println("我的预约ID :  " + appointId);
        }
        initView(this, "预约");
        initView();

        /**
         * 先请求相机权限
         */
        isCamera = false;
        // isCamera is reset just before the request, so only a denial from this request can set it
        // to true.
        requestPermissions();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        ivWsImg = (ImageView) findViewById(R.id.iv_my_reserve_ws_img);
        tvWsName = (TextView) findViewById(R.id.tv_my_reserve_ws_name);
        tvWsAddress = (TextView) findViewById(R.id.tv_my_reserve_ws_address);
        tvWsReserveDate = (TextView) findViewById(R.id.tv_my_reserve_ws_date);
        tvWsReserveTime = (TextView) findViewById(R.id.tv_my_reserve_ws_time);
        tvWsReserveHop = (TextView) findViewById(R.id.tv_my_reserve_ws_hop);

        tvWsNavigation = (TextView) findViewById(R.id.tv_my_reserve_ws_navigation);
        tvWsReserveCancel = (TextView) findViewById(R.id.tv_my_reserve_cancel);

        tv_my_reserve_ws_car = (TextView) findViewById(R.id.tv_my_reserve_ws_car);
        tv_my_reserve_ws_cost = (TextView) findViewById(R.id.tv_my_reserve_ws_cost);

        btn_ws_reserve_scan = (Button) findViewById(R.id.btn_ws_reserve_scan);

        // 设置监听
        tvWsNavigation.setOnClickListener(this);
        tvWsReserveCancel.setOnClickListener(this);
        btn_ws_reserve_scan.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // isSigned is cleared before finishing, so the flag closes only this one screen. Otherwise
        // the data is fetched again on every return, including the first show after onCreate.
        if (HttpConstant.isSigned) {
            HttpConstant.isSigned = false;
            finish();
        } else {
            getData();
        }
        super.onResume();
    }

    /**
     * /appointment_work_shop/appoint_info
     * 根据预约ID 查找预约详情
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // The fallback is written into the field, so later calls reuse it. When nothing is stored,
        // the request goes out with an empty id.
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }
        params.put("wsAppointId", appointId);

        // A logged-out user is sent to login and no request is made. setData is not called, so the
        // views keep their earlier contents.
        if (null == MyApplication.user) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        // The final true is passed to HttpRequest.post. The catch below and the other callbacks in
        // this file close the progress dialog through GoloProgressDialog.
        HttpRequest.post(this, "repair/appointment_work_shop/appoint_info", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                Log.i(TAG, "预约信息 ： " + result);
                try {
                    Gson gson = new Gson();
                    // Gson maps the whole reply onto MyOrderBean. Code 0 with a data object
                    // replaces appointInfo, while code 1 and any other code only show busi_msg and
                    // keep the earlier appointInfo.
                    myOrderBean = gson.fromJson(result, MyOrderBean.class);
                    if (0 == myOrderBean.getCode()) {
                        if (null != myOrderBean.getData()) {
                            appointInfo = myOrderBean.getData();
                        }
                    } else if (1 == myOrderBean.getCode()) {
                        showToast(myOrderBean.getBusi_msg());
                    } else {// 其他
                        showToast(myOrderBean.getBusi_msg());
                    }
                } catch (Exception e) {
                    // A parse failure closes the progress dialog here. The finally block still
                    // runs setData with whatever appointInfo held before.
                    GoloProgressDialog.dismissProgressDialog(MyWsReserveActivity.this);
                    e.printStackTrace();
                } finally {
                    // Runs after every reply. A failed or non-zero reply redraws from the last
                    // good data, or does nothing if no data has arrived yet.
                    setData();
                }

            }

            @Override
            public void myOnError(String error) {
                // A transport error skips setData, so the screen and the coordinates stay
                // unchanged.
                showToast("网络请求异常");
            }
        });
    }

    /**
     * 设置页面数据
     */
    private void setData() {
        // A null appointInfo means no successful reply yet, so all views, the coordinates and
        // appointState stay as they are.
        if (null != appointInfo) {
            showWsImg(appointInfo.getWsImgUrl());
            tvWsName.setText(appointInfo.getWsName());
            tvWsAddress.setText(appointInfo.getAddress());

            // 获取经纬度
            wsLat = appointInfo.getWsLatitude();
            // These values replace the zero defaults and enable navigation. A station stored with
            // a zero latitude or longitude is still treated as unknown in onClick.
            wsLng = appointInfo.getWsLongitude();

            // 设置参数
            if (null == appointState) {
                appointState = new UserAppointStateBean();
            }
            if (null == appoint) {
                appoint = new UserAppointStateBean.Appoint();
            }
            // appointState and appoint are created once and reused. Each redraw sets wsInUse to 0
            // before the scan button passes the state on.
            appoint.setWsInUse(0);
            appointState.setData(appoint);

            tvWsReserveDate.setText(appointInfo.getDate());

            // The two times are compared by their first ten characters. When those match, only the
            // part from index 11 onward is shown, so "yyyy-MM-dd 09:00" and "yyyy-MM-dd 11:00"
            // give 09:00-11:00. Otherwise both full strings are joined with 至. Each time must be
            // at least 11 characters long, or substring throws.
            if (appointInfo.getBeginTime().substring(0, 10).equals(appointInfo.getEndTime().substring(0, 10))) {
                tvWsReserveTime.setText(appointInfo.getBeginTime().substring(11) + "-" + appointInfo.getEndTime().substring(11));
            } else {
                tvWsReserveTime.setText(appointInfo.getBeginTime() + " 至 " + appointInfo.getEndTime());
            }
            tvWsReserveHop.setText(appointInfo.getWorkTypeName());
            if (!TextUtils.isEmpty(appointInfo.getPlateNumber())) {
                tv_my_reserve_ws_car.setText(appointInfo.getPlateNumber());
            } else {
                tv_my_reserve_ws_car.setText("没有车辆信息");
            }
            // getFeeVal() is joined unchanged with the 元 suffix, so a fee of 50 shows as "50元".
            tv_my_reserve_ws_cost.setText(appointInfo.getFeeVal() + "元");
        }
    }


    /**
     * 取消预约
     */
    private void cancelReserve() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same id fallback as getData, so cancelling also works when the screen was
        // opened without the extra.
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }
        params.put("wsAppointId", appointId);
        if (null == MyApplication.user) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // This mechanicCode comes from getUser_2(), while getData reads MyApplication.user
        // directly.
        params.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
        // 请求服务器
        HttpRequest.post(this, "repair/appointment_work_shop/cancel_appoint", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code 0 closes the screen. Other codes show busi_msg and leave the
                    // appointment on screen. A reply that is not JSON, or has no busi_msg, lands
                    // in the catch, which only closes the progress dialog.
                    if ("0".equals(json.getString("code"))) {
                        showToast("预约已取消");
                        finish();
                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                    } else {// 其他
                        showToast(json.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(MyWsReserveActivity.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast("网络请求异常");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ws_reserve_scan:
                // 扫码
                Bundle bd = new Bundle();
                // The scanner receives the use state "0", the appointState from setData, the
                // origin tag "myReserve" and the appointment id. appointState is null if no data
                // has loaded yet.
                bd.putString("useId", "0");// 使用状态为0
                bd.putSerializable("appointState", appointState);// 预约状态
                bd.putString("from", "myReserve");
                bd.putString("appoint_id", appointId);
                showActivity(this, ZXingScannerActivity.class, bd);
                break;
            case R.id.tv_my_reserve_cancel:
                showCancelDialog();
                break;
            // A zero in either coordinate marks a location that has not loaded, so navigation
            // shows a toast until appoint_info has answered with nonzero values.
            case R.id.tv_my_reserve_ws_navigation:
                // 导航
                if (0 == wsLng || 0 == wsLat) {
                    Toast.makeText(this, "终点坐标不明确，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    // The first app is chosen when its package data directory exists. Otherwise
                    // the coordinates go straight to startGaodeMap, which makes its own check.
                    if (isInstallByread("com.baidu.BaiduMap")) {
                        startBaiduMap();
                    } else {
                        startGaodeMap();
                    }
                }
                break;
        }
    }

    /**
     * Reuses one MyDialog. OK sends cancel_appoint and closes the dialog at once, before the reply
     * arrives, and cancel only closes the dialog.
     */
    private void showCancelDialog() {
        if (null == dialogCancelReserve) {
            dialogCancelReserve = new MyDialog(this, false);
        }

        dialogCancelReserve.setTitle(R.string.tip_text);
        dialogCancelReserve.setMessage(R.string.tip_cancel_reserve);
        dialogCancelReserve.setCancelButton(R.string.gre_cancel);
        dialogCancelReserve.setSubmitButton(R.string.confirm);

        dialogCancelReserve.setOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelReserve();
                dialogCancelReserve.dismiss();
            }
        });

        dialogCancelReserve.setCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogCancelReserve.isShow()) {
                    dialogCancelReserve.dismiss();
                }
            }
        });
        dialogCancelReserve.show();
    }


    /**
     * 启动百度地图
     */
    private void startBaiduMap() {
        try {
            StringBuilder loc = new StringBuilder();
            // Latitude comes before longitude: wsLat 30.5 and wsLng 114.3 give
            // location=30.5,114.3. The #Intent suffix names the scheme and the package, so
            // Intent.getIntent turns the string into an intent for that package.
            loc.append("intent://map/navi?location=")
                    .append(wsLat)// 这里的纬度
                    .append(",")
                    .append(wsLng)// 经度
                    .append("&type=TIME")
                    .append("&src=thirdapp.navi.hndist.sydt")// 调用来源
                    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");// 不用改动
            Intent intent = Intent.getIntent(loc.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed URI or a missing target activity falls back to startGaodeMap, which may
            // in turn open the browser.
            startGaodeMap();
        }
    }

    /**
     * 启动高德地图
     */
    private void startGaodeMap() {
        //坐标转换，bd-09转gcj-02
        double[] bd = MapUtils.bdToGd(wsLat, wsLng);

        // bd[0] becomes lat and bd[1] becomes lon in this URI. The browser fallback below still
        // uses the unconverted wsLat and wsLng.
        Uri uri = Uri.parse("androidamap://navi?sourceApplication="
                + "地图" + "&lat=" + bd[0] + "&lon=" + bd[1] + "&dev=0&style=2");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.autonavi.minimap");
        // Checked here as well because the catch in startBaiduMap also calls this method. Without
        // the app, the browser page goes from the user's position in MyApplication to the station.
        // appointInfo is non-null at this point, because navigation only starts after setData has
        // set nonzero coordinates from it.
        if (isInstallByread("com.autonavi.minimap")) {
            startActivity(intent);
        } else {
            //跳浏览器
            openBrosserNaviMap(context, MyApplication.longitude, MyApplication.latitude, "我", wsLng, wsLat,
                    appointInfo.getWsName(), appointInfo.getWsName(), appointInfo.getWsName());

        }
    }

    /**
     * 打开浏览器导航
     */
    private static void openBrosserNaviMap(Context context, double sLng, double sLat, String sName, double eLng, double eLat, String eName, String keyword, String src) {
        // Parameters arrive longitude first, but both points are written latitude first, such as
        // latlng:30.5,114.3. The caller passes the station name for eName, keyword and src alike,
        // so it fills the destination name, region and source.
        String url = "http://api.map.baidu.com/direction?"
                + "origin=latlng:" + sLat + "," + sLng + "|name:" + sName
                + "&destination=latlng:" + eLat + "," + eLng + "|name:" + eName + "&mode=driving"
                + "&region=" + keyword + "&output=html&src=" + src;
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts a plain ACTION_VIEW through the given context. If no installed app can handle the
        // link, startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }


    private boolean isInstallByread(String packageName) {
        // Treats a package as installed when a directory with its name exists under /data/data and
        // is visible to this app.
        return new File("/data/data/" + packageName).exists();
    }


    /**
     * 设置充电站图片
     */
    private void showWsImg(String url) {
        // 初始化图片加载功能
        if (!TextUtils.isEmpty(url)) {
            // An empty or null URL leaves the image view as it was. Otherwise the shared
            // ImageLoader is initialised with the default configuration on each call, and the
            // station placeholder shows while loading, for an empty URI and on failure.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_ws_station) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.ic_default_ws_station) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_default_ws_station) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
            imageLoader.displayImage(url, ivWsImg, options);
        }
    }

    /**
     * 请求扫描授权
     */
    @Override
    public void requestPermissions() {
        // No request is made when isOverMarshmallow() returns false, so isCamera stays false in
        // that case.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(this)
                    .permission(PermissionConfig.PERMISSIONS).request(new OnPermissionCallback() {
                @Override
                public void onPermissionGranted(List<String> granted, boolean isAllGranted) {
                }

                @Override
                public void onPermissionDenied(List<String> denied, List<String> permanentDenied) {
                    // Both lists are merged, so either a plain denial or a permanent denial of
                    // CAMERA sets isCamera. This callback never sets isCamera back to false.
                    mPermanentDenied.clear();
                    mPermanentDenied.addAll(denied);
                    mPermanentDenied.addAll(permanentDenied);
                    // 相机权限被拒绝
                    for (String permission : mPermanentDenied) {
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            isCamera = true;
                        }
                    }
                }

                @Override
                public void onPermissionComplete() {
                }
            });
        }

    }
}
