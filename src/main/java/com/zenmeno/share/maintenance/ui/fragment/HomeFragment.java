/*
 * Runs the home map screen: it shows the user's position on a Baidu map, fetches the stations
 * around the stored coordinates and draws one marker per station. Tapping a marker highlights it,
 * opens a device dialog and centers the map on it. A link from a web page is turned into a token
 * login, which then chains a deposit query, an update check, a fresh location fix and a navigation
 * target chosen by the link. The update check can open a dialog that downloads an APK with
 * FileDownloader and starts the system installer. Map, marker and dialog state (mBaiduMap,
 * mMarkList, lastClickMarker, mUniBean, mUniDeviceDialog) is shared across these callbacks, and
 * the flags isUnitBean and isUnitBean1 carry a search result across the next onResume and location
 * fix.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.home.dialog.UniDeviceDialog;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.LoginInfoBean;
import com.zenmeno.share.maintenance.bean.UpdateInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.WsInfoBean;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.db.MyDBHelper;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.activity.StationSearchActivity;
import com.zenmeno.share.maintenance.utils.DiagnoseUtils;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.LocationUtil;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.pull.common.Constant;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Map fragment that is its own click listener for its buttons, its location callback (onLocation)
 * and its info-window listener; mBaiduMap is set in initView and is then used by every method that
 * touches the map.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements View.OnClickListener, LocationUtil.LocationCallBack, InfoWindow.OnInfoWindowClickListener {

    public static int appoint_id;
    /**
     * Marker badge icons indexed by station grade: grades 0 to 3 pick the same index, and any
     * other grade (for example 7 or -1) falls through to Icons[4].
     */
    private final int[] Icons = new int[]{R.mipmap.member0, R.mipmap.member1, R.mipmap.member2, R.mipmap.member3, R.mipmap.member4};
    /**
     * Column order matters: updateDb reads cursor columns by index (0 userId, 1 mobile, 3
     * nickName, 4 headerImg) and filters on USERS_COLUMNS[0].
     */
    private final String[] USERS_COLUMNS = new String[]{"userId", "mobile", "password", "nickName", "headerImg"};
    private final String TABLE_NAME = "users";
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Dialog dialog;
    private LinearLayout ll_download;
    private TextView tv_message_update_dialog;
    private RelativeLayout rl_progress;
    private ProgressBar pb_update_dialog;
    private TextView tv_percentage_update_dialog;
    private LinearLayout install_area;
    private Button btn_cancel_update_dialog;
    private Button btn_download_update_install;
    /**
     * Stays empty until checkUpdate derives it from the download URL; the install button only
     * installs when it is non-empty.
     */
    private String saveFilePath = "";
    private MainMapActivity activity;
    /**
     * Passed along with the station bean to every UniDeviceDialog.setData call; init resets it to
     * "0".
     */
    private String mTtId = "0";
    /**
     * Markers from the latest station fetch; selectListForRange removes each one from the map and
     * clears the list before adding the new set, so repeated fetches replace markers instead of
     * stacking them.
     */
    private ArrayList<Marker> mMarkList = new ArrayList<>();
    private boolean mIsFirst = true;

    /**
     * The marker that currently shows the enlarged style; null means no marker is highlighted. Set
     * by a marker click and cleared by a tap on empty map.
     */
    private Marker lastClickMarker;
    /**
     * Marker tap: restores the previously highlighted marker to its small style, draws the tapped
     * one in the large style, opens the device dialog, shows a name label above it and centers the
     * map on the station at zoom 18.
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(final Marker marker) {
            // The bean was stored under the key "marker" by selectListForRange; mUniBean is
            // replaced here before the old marker is restored, which is why the old one reads its
            // own bean from its extras.
            mUniBean = (UnitAllBean.UnitBean) marker.getExtraInfo().getSerializable("marker");
            // 上个点击的marker不为null，重置
            if (lastClickMarker != null) {
                // Rebuilds the normal look from the previous marker's own bean, using the
                // item_mark layout and the small heart image URL, so that only one marker is
                // enlarged at a time.
                UnitAllBean.UnitBean lastBean = (UnitAllBean.UnitBean) lastClickMarker.getExtraInfo().getSerializable("marker");
                View view1 = View.inflate(getContext(), R.layout.item_mark, null);
                ImageView iconGrade = (ImageView) view1.findViewById(R.id.icon_grade);
                TextView tvWorkNum = (TextView) view1.findViewById(R.id.tv_workNum);
                ImageView heartImg = (ImageView) view1.findViewById(R.id.heart_img);
                // Example: lastBean.grade 2 gives Icons[2]; grade 9 gives Icons[4].
                int i = lastBean.grade == 0 ? Icons[0] : lastBean.grade == 1 ? Icons[1] : lastBean.grade == 2 ? Icons[2] : lastBean.grade == 3 ? Icons[3] : Icons[4];
                iconGrade.setImageResource(i);
                ImageLoad.imageDefaultLoad2(lastBean.heartImgUrlSmall, heartImg, R.mipmap.icon_default);
                tvWorkNum.setText(lastBean.workNum);
                // The inflated view is rendered into a bitmap here, and that bitmap becomes the
                // marker's icon.
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromView(view1);
                lastClickMarker.setIcon(bitmap);
            }
            //记录上个点击
            lastClickMarker = marker;

            // Highlighted style: the item_mark1 layout with the large heart image, unlike the
            // item_mark layout used for normal markers.
            View view = View.inflate(getContext(), R.layout.item_mark1, null);
            ImageView iconGrade = (ImageView) view.findViewById(R.id.icon_grade);
            TextView tvWorkNum = (TextView) view.findViewById(R.id.tv_workNum);
            ImageView heartImg = (ImageView) view.findViewById(R.id.heart_img);
            int i = mUniBean.grade == 0 ? Icons[0] : mUniBean.grade == 1 ? Icons[1] : mUniBean.grade == 2 ? Icons[2] : mUniBean.grade == 3 ? Icons[3] : Icons[4];
            iconGrade.setImageResource(i);
            tvWorkNum.setText(mUniBean.workNum);
            ImageLoad.imageDefaultLoad2(mUniBean.heartImgUrlBig, heartImg, R.mipmap.icon_default);
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromView(view);
            marker.setIcon(bitmap);
            // A new dialog is created on every marker tap; the label's click handler below reuses
            // this instance when it is only closed.
            mUniDeviceDialog = new UniDeviceDialog(getActivity());
            mUniDeviceDialog.show();
            mUniDeviceDialog.setData(mUniBean, mTtId);

            // Name label shown as the info window; tapping it reopens the device dialog when it
            // has been closed, or creates one when none exists.
            TextView tvInfo = new TextView(getContext());
            tvInfo.setText(mUniBean.name);
            tvInfo.setTextColor(getResources().getColor(R.color.text_black_3d45));
            tvInfo.setBackground(getResources().getDrawable(R.drawable.bg_white_border));
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mUniBean != null) {
                        if (mUniDeviceDialog != null) {
                            if (!mUniDeviceDialog.isShowing()) {
                                mUniDeviceDialog.show();
                                mUniDeviceDialog.setData(mUniBean, mTtId);
                            }
                        } else {
                            mUniDeviceDialog = new UniDeviceDialog(getActivity());
                            mUniDeviceDialog.show();
                            mUniDeviceDialog.setData(mUniBean, mTtId);
                        }
                    }
                }
            });
            // The vertical offset is minus the icon bitmap's height, so the label is placed above
            // the marker icon and does not cover it.
            InfoWindow mInfoWindow = new InfoWindow(tvInfo, marker.getPosition(), -bitmap.getBitmap().getHeight());
            mBaiduMap.showInfoWindow(mInfoWindow);
            // Centers on the station's own coordinates at zoom 18, the same zoom used for the
            // user's position and the search result.
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(new LatLng(mUniBean.latitude, mUniBean.longitude))
                    .zoom(18)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
            // Returning true tells the map SDK the tap was handled here.
            return true;
        }
    };

    /**
     * Tap on empty map: if a marker is highlighted, restores its normal icon, hides the info
     * window and clears the selection; with nothing selected it does nothing.
     */
    BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
        public void onMapClick(LatLng point) {
            if (lastClickMarker != null) {
                View view = View.inflate(getContext(), R.layout.item_mark, null);
                ImageView iconGrade = (ImageView) view.findViewById(R.id.icon_grade);
                TextView tvWorkNum = (TextView) view.findViewById(R.id.tv_workNum);
                ImageView heartImg = (ImageView) view.findViewById(R.id.heart_img);
                UnitAllBean.UnitBean lastBean = (UnitAllBean.UnitBean) lastClickMarker.getExtraInfo().getSerializable("marker");
                // When the stored bean is missing the icon is left as it is, but the info window
                // is still hidden and the selection still cleared below.
                if (lastBean != null) {
                    int i = lastBean.grade == 0 ? Icons[0] : lastBean.grade == 1 ? Icons[1] : lastBean.grade == 2 ? Icons[2] : lastBean.grade == 3 ? Icons[3] : Icons[4];
                    ImageLoad.imageDefaultLoad2(lastBean.heartImgUrlSmall, heartImg, R.mipmap.icon_default);
                    iconGrade.setImageResource(i);
                    tvWorkNum.setText(lastBean.workNum);
                    // 恢复上个Marker的普通图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                    lastClickMarker.setIcon(bitmap);
                }
                mBaiduMap.hideInfoWindow();
                lastClickMarker = null;
            }
        }

        // Returning false leaves taps on map POIs to the SDK's default handling.
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    /**
     * Wires the location button and the search bar to onClick, takes the map from the MapView and
     * registers both map listeners before any marker exists.
     */
    @Override
    protected void initView(View mRootView) {
        mRootView.findViewById(R.id.location_iv).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_station_search).setOnClickListener(this);
        mMapView = (MapView) mRootView.findViewById(R.id.baidu_map_view);
        // Hides the built-in zoom buttons of the MapView.
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 添加点击事件
        mBaiduMap.setOnMarkerClickListener(markerClickListener);
        //给地图添加单击事件
        mBaiduMap.setOnMapClickListener(listener);
        // Casting to MainMapActivity means the fragment only works inside that activity; any other
        // host throws ClassCastException here.
        activity = (MainMapActivity) getActivity();
    }

    /**
     * Order on start: reset mTtId, ask for runtime permissions, handle a pending web link, then
     * start locating.
     */
    @Override
    protected void init() {
        super.init();
        mTtId = "0";
        // 请求权限
        requestPermissions();
        // 网页跳转到app
        Uri uri = ((MainMapActivity) getActivity()).getIntentFromH5();
        if (uri != null) {
            getIntentFromH5(uri);
        }
        // 初始化数据
        initDatas();
    }

    /**
     * Called both from init and again after a successful token login, so that a location fix, and
     * with it a station fetch, follows the login.
     */
    private void initDatas() {
        //配置定位
        locate();
    }

    /**
     * 开始定位
     */
    private void locate() {
        // Stops any running location request first, so a repeated call does not leave two requests
        // active, then shows a loading dialog and starts a new request with this fragment as
        // callback.
        LocationUtil.getInstance().stopLocate();
        GoloProgressDialog.showProgressDialog(getContext(), "正在加载...");
        LocationUtil.getInstance().locate(getContext(), this);
    }

    /**
     * Location fix: stores the coordinates in MyApplication (read later by selectListForRange and
     * the location button), feeds the map's location layer, recenters unless a search result was
     * just chosen, then refreshes the stations.
     */
    @Override
    public void onLocation(BDLocation bdLocation) {
        MyApplication.latitude = bdLocation.getLatitude();
        MyApplication.longitude = bdLocation.getLongitude();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        LatLng ll = null;
        // isUnitBean1 is set by onActivityResult so that the first fix after choosing a search
        // result does not pull the camera away from that station; it is reset right after, so only
        // one fix is skipped.
        if (!isUnitBean1) {
            ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        isUnitBean1 = false;

        // On success with a non-empty list, selectListForRange itself moves the camera to the
        // first returned station.
        selectListForRange();
    }

    /**
     * Handles the location button and the station search bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_iv:
                // Animates to the last stored coordinates at once, before the new fix arrives, and
                // then starts a fresh locate.
                LatLng ll = new LatLng(MyApplication.latitude, MyApplication.longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                locate();
                // Fetches right away only when no markers exist; otherwise the refresh comes from
                // onLocation once the new fix arrives.
                if (mMarkList.size() == 0) {
                    selectListForRange();
                }
                break;
            case R.id.rl_station_search:
                // Request code 1000 is the one onActivityResult checks to read the chosen station.
                startActivityForResult(new Intent(getContext(), StationSearchActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Result of the station search: shows the chosen station in a new device dialog and centers
     * the map on it at zoom 18.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            try {
                // When data is null, or holds no UNIT_BEAN, the exception or the null check leaves
                // the screen unchanged; the resultCode is not read.
                UnitAllBean.UnitBean mBean = (UnitAllBean.UnitBean) data.getSerializableExtra("UNIT_BEAN");
                if (mBean != null) {
                    mUniBean = mBean;
                    // Both flags are set: isUnitBean makes the following onResume skip one station
                    // refresh, and isUnitBean1 makes the next location fix skip one recenter, so
                    // the chosen station stays in view.
                    isUnitBean = true;
                    isUnitBean1 = true;
                    mUniDeviceDialog = new UniDeviceDialog(getActivity());
                    mUniDeviceDialog.show();
                    mUniDeviceDialog.setData(mBean, mTtId);
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(new LatLng(mBean.latitude, mBean.longitude))
                            .zoom(18)
                            .build();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
                }
            } catch (Exception e) {

            }
        }
    }


    private void gotoLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    /**
     * The station whose data the device dialog shows; written by marker taps and by the search
     * result, and read again in onResume.
     */
    private UnitAllBean.UnitBean mUniBean;
    private boolean isUnitBean = false;
    private boolean isUnitBean1 = false;

    /**
     * Forwards resume to the MapView, then, only while tab 0 is selected, refreshes the stations
     * and the open dialog's data unless a search result has just been applied.
     */
    @Override
    public void onResume() {
        mMapView.setVisibility(View.VISIBLE);
        mMapView.onResume();
        super.onResume();
        // mTabLayout is read straight from the host activity; a null value or any other selected
        // tab skips the refresh.
        TabLayout tabLayout = ((MainMapActivity) getActivity()).mTabLayout;
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            if (!isUnitBean) {
                selectListForRange();
                if (mUniDeviceDialog != null && mUniDeviceDialog.isShowing()) {
                    mUniDeviceDialog.setData(mUniBean, mTtId);
                }
            }
            // Cleared only when tab 0 is selected, so a search flag set on another tab waits until
            // tab 0 is resumed.
            isUnitBean = false;
        }
    }


    /**
     * Hides and pauses the MapView so the map stops drawing while the fragment is in the
     * background.
     */
    @Override
    public void onPause() {
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Stops location updates, turns off the location layer and destroys the MapView; nulling
     * mMapView lets onHiddenChanged skip the map after this.
     */
    @Override
    public void onDestroy() {
        LocationUtil.getInstance().stopLocate();
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            if (mMapView != null) {
                mMapView.onDestroy();
                mMapView = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Fetches the stations around MyApplication's stored longitude and latitude; on code "0" it
     * replaces every marker, centers on the first station and keeps each station bean in its
     * marker's extras.
     */
    private void selectListForRange() {
        Map params = new HashMap();
        params.put("longitude", String.valueOf(MyApplication.longitude));
        params.put("latitude", String.valueOf(MyApplication.latitude));
        HttpRequest.get(getContext(), "repair/station/selectListForRange", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    Gson gson = new Gson();
                    UnitAllBean mUnBean = gson.fromJson(result, UnitAllBean.class);
                    // The code is compared as a string here, while the login and workshop replies
                    // compare an int code.
                    if ("0".equals(mUnBean.code)) {
                        // Marker不为null时，重绘制马克
                        if (mMarkList.size() > 0) {
                            // Old markers are removed even when the new list is empty, so an empty
                            // reply clears the map and does not move the camera.
                            for(Marker marker : mMarkList){
                                marker.remove();
                            }
                            mMarkList.clear();
                        }
                        // 添加网点Marker
                        if (mUnBean.data != null && mUnBean.data.size() > 0) {
                            // Example: with three stations returned, the camera goes to
                            // data.get(0) at zoom 18 and three markers are added.
                            LatLng ll = new LatLng(mUnBean.data.get(0).latitude, mUnBean.data.get(0).longitude);
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(ll).zoom(18.0f);
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                            for (UnitAllBean.UnitBean bean : mUnBean.data) {
                                LatLng ll1 = new LatLng(bean.latitude, bean.longitude);
                                View view = View.inflate(getContext(), R.layout.item_mark, null);
                                ImageView iconGrade = (ImageView) view.findViewById(R.id.icon_grade);
                                TextView tvWorkNum = (TextView) view.findViewById(R.id.tv_workNum);
                                ImageView heartImg = (ImageView) view.findViewById(R.id.heart_img);
                                int i = bean.grade == 0 ? Icons[0] : bean.grade == 1 ? Icons[1] : bean.grade == 2 ? Icons[2] : bean.grade == 3 ? Icons[3] : Icons[4];
                                iconGrade.setImageResource(i);
                                ImageLoad.imageDefaultLoad2(bean.heartImgUrlSmall, heartImg, R.mipmap.icon_default);
                                tvWorkNum.setText(bean.workNum);
                                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                                //构建MarkerOption，用于在地图上添加Marker
                                MarkerOptions option = new MarkerOptions().position(ll1).icon(bitmap);
                                //在地图上添加Marker，并显示
                                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                                // The bean travels with the marker so the marker and map click
                                // handlers can rebuild its icon and open its dialog later.
                                Bundle extraInfo = new Bundle();
                                extraInfo.putSerializable("marker", bean);
                                marker.setExtraInfo(extraInfo);
                                mMarkList.add(marker);
                            }
                        }
                    } else if ("1".equals(mUnBean.code)) {
                        showToast(mUnBean.busi_msg);
                    } else {
                        showToast(mUnBean.busi_msg);
                    }
                } catch (Exception e) {
                    // Any parse error, such as a reply that is not JSON, is only printed; the
                    // existing markers stay on the map.
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String result) {
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Taps on the info window are handled by the label's own click listener set in
     * markerClickListener.
     */
    @Override
    public void onInfoWindowClick() {

    }

    /**
     * Logs in with the user_id and token from a web link; on code 0 it stores the user and login
     * flags, then in turn queries the deposit, checks for updates, relocates and opens the link's
     * target.
     */
    private void loginByToken(String user_id, String token, String shopType, String wpKey, String wpName, String wpId, String deviceNo) {
        Map map = new HashMap();
        map.put("app_id", "9921");
        map.put("user_id", user_id);
        map.put("token", token);
        HttpRequest.post(getContext(), "repair/user/loginByToken", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                LoginInfoBean loginInfoBean = new Gson().fromJson(response, LoginInfoBean.class);
                // MyApplication.setUser runs before getTechnicianDepositInfo and checkUpdate
                // because both read MyApplication.user: the first opens the login screen and the
                // second returns early when it is null.
                if (loginInfoBean.code == 0) {
                    UserInfoBean mBean = loginInfoBean.data;
                    MyApplication.getInstance();
                    MyApplication.setUser(mBean);
                    SharedPreference.getInstance().saveBoolean(getContext(), "isLogout", false);
                    SharedPreference.getInstance().saveBoolean(getContext(), "isMobileLogin", true);
                    SharedPreference.getInstance().saveBoolean(getContext(), "isAutoLogin", false);
                    SharedPreference.getInstance().saveBoolean(getContext(), "isWeiXinLogin", false);
                    SharedPreference.getInstance().saveBoolean(getContext(), "user_id", true);
                    getTechnicianDepositInfo();
                    checkUpdate();
                    initDatas();
                    // Runs after login because shopType "2" sends the logged-in user's id as
                    // mechanicCode.
                    h5ToActivity(shopType, wpKey, wpName, wpId, deviceNo);
                } else {
                    showToast(loginInfoBean.busi_msg);
                }
            }

            @Override
            public void myOnError(String error) {

            }
        });
    }

    /**
     * Opens the target named by the link: shopType "1" loads device details for deviceNo, shopType
     * "2" looks up a workshop and opens its page; any other value, null included, does nothing.
     */
    private void h5ToActivity(String shopType, final String wpKey, final String wpName, final String wpId, String deviceNo) {
        if (TextUtils.equals("1", shopType)) {
            // Marks the device flow as started from outside the normal device screens before the
            // detail request runs.
            Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
            NetWork.getDeviceDetailsData(getContext(), deviceNo);
        } else if (TextUtils.equals("2", shopType)) {
            Map map = new HashMap();
            map.put("wpKey", wpKey);
            map.put("keyWord", wpName);
            // Depends on MyApplication.user, which loginByToken sets before calling this method.
            map.put("mechanicCode", MyApplication.user.getUser_id());
            HttpRequest.post(getContext(), "repair/appointment_work_shop/qryWpShops", map, true, new MyStringCallback() {
                @Override
                public void myResponse(String response) {
                    WsInfoBean wsInfoBean = new Gson().fromJson(response, WsInfoBean.class);
                    if (wsInfoBean.code == 0) {
                        // No matching workshop means nothing is opened and no message is shown.
                        if (wsInfoBean.data == null || wsInfoBean.data.size() == 0) return;
                        // The page address is the base host constant plus a fixed page path, with
                        // wpId passed as the id parameter.
                        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/intro" + ".html?id=" + wpId;
                        WebViewEntity entity = new WebViewEntity();
                        entity.setUrl(url);
                        entity.setTitle(wpName);
                        // Only the first workshop in the reply is passed to the web view.
                        entity.setMsb(wsInfoBean.data.get(0));
                        GoloIntentManager.startWsWebView(getContext(), entity);
                    } else if (wsInfoBean.code == 1) {
                        showToast(wsInfoBean.busi_msg);
                    } else {
                        showToast(wsInfoBean.busi_msg);
                    }
                }

                @Override
                public void myOnError(String error) {
                    showToast(getString(R.string.net_request_error));
                }
            });
        }
    }

    /**
     * Reads the technician's deposit state and stores it in SharedPreference; without a logged-in
     * user it opens the login screen and sends no request.
     */
    private void getTechnicianDepositInfo() {
        Map map = new HashMap();
        MyApplication.getInstance();
        if (MyApplication.user == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        map.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(getContext(), "repair/appointment_work_shop/qry_deposit_state", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    // A missing code, data, state or depositAmount key throws JSONException and is
                    // only printed, so nothing is stored.
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        int state = object.getInt("state");
                        double depositAmount = object.getDouble("depositAmount");
                        // Example: state 1 saves deposit_state 1 and is_payment_deposit true;
                        // state 0 saves 0 and false; state 2 saves deposit_state 2 but leaves
                        // is_payment_deposit as it was; any other state saves no state.
                        if (1 == state) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 1);
                            SharedPreference.getInstance().saveBoolean(getContext(), "is_payment_deposit", true);
                        } else if (state == 0) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 0);
                            SharedPreference.getInstance().saveBoolean(getContext(), "is_payment_deposit", false);
                        } else if (2 == state) {
                            SharedPreference.getInstance().saveInt(getContext(), "deposit_state", 2);
                        }
                        // The amount is stored for every code-0 reply, whatever the state; 99.5 is
                        // saved as "99.5".
                        SharedPreference.getInstance().saveString(getContext(), "deposit_amount", String.valueOf(depositAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Toast.makeText(getContext(), getResources().getString(R.string.net_request_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set by checkUpdate and read by showUpdateDialog and clickListener, which both expect it to
     * hold non-null data.
     */
    private UpdateInfo updateInfo;

    /**
     * Asks the server for the latest version; when a non-empty data block comes back it works out
     * the local APK path and shows the update dialog. Without a logged-in user it returns before
     * any request.
     */
    private void checkUpdate() {
        Map map = new HashMap();
        if (MyApplication.user == null) return;
        map.put("user_id", MyApplication.user.getUser_id());
        map.put("ver", MyApplication.getInstance().APP_VERSION);
        // The MD5 sign is taken over its own parameter string, built apart from the URL below;
        // both use the same version, user id and test-flag values.
        String sign = MD5Utils.getMD5("action=vision_service.latest"
                + "&ver=" + MyApplication.getInstance().APP_VERSION + "&user_id="
                + MyApplication.getInstance().USER_ID + "&vision_no=" + MyApplication.getInstance().APP_VERSION
                + "&lan=zh" + "&is_test=" + APPConfig.APP_VERSION_UPDATE + "&language=" + "zh"
                + "&app_id" + BaseAppConfig.APP_ID);
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "?action=vision_service.latest"
                + "&ver=" + MyApplication.getInstance().APP_VERSION + "&user_id="
                + MyApplication.getInstance().USER_ID + "&vision_no=" + MyApplication.getInstance().APP_VERSION
                + "&sign=" + sign + "&lan=zh" + "&language=" + "zh"
                + "&is_test=" + APPConfig.APP_VERSION_UPDATE + "&app_id=" + BaseAppConfig.APP_ID;
        HttpRequest.postCommon(getContext(), url, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // The data block must be longer than two characters, so an empty "{}" or "[]"
                    // (length 2) counts as no update.
                    if (code.equals("0") && jsonObject.get("data").toString().length() > 2) {
                        Gson gson = new Gson();
                        updateInfo = gson.fromJson(response, UpdateInfo.class);
                        String code1 = updateInfo.getCode();
                        if ("0".equals(code1)) {
                            if (updateInfo.getData() != null) {
                                // The APK is saved under a fixed folder on external storage, with
                                // a file name taken from the download URL by
                                // DiagnoseUtils.getFileName.
                                saveFilePath = Environment.getExternalStorageDirectory().getPath() + "/com.cnlaunch.xiuxiuba/apk/" + DiagnoseUtils.getFileName(updateInfo.getData().getUrl());
                                showUpdateDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {

            }
        });
    }

    /**
     * On Android 6.0 and above, requests every permission in PermissionConfig.PERMISSIONS; on
     * older versions nothing is requested here.
     */
    private void requestPermissions() {
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(getActivity())
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> granted, boolean isAll) {

                        }

                        @Override
                        public void onPermissionDenied(List<String> denied, List<String> permanent) {
                            // The list is cleared first, so it holds only the denials from the
                            // latest request: both the ordinary and the permanent ones.
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(denied);
                            mPermanentDenied.addAll(permanent);
                            for (String permission : mPermanentDenied) {
                                if (Manifest.permission.CAMERA.equals(permission)) {
                                }

                            }
                        }

                        @Override
                        public void onPermissionComplete() {

                        }
                    });
        }
    }

    /**
     * Despite its name it holds every permission refused in the last request, not only the
     * permanently refused ones.
     */
    private List<String> mPermanentDenied = new ArrayList<>();

    /**
     * On API 23 and above it dials only when CALL_PHONE is already granted, and otherwise asks for
     * it with request code 0 and leaves the rest to onRequestPermissionsResult; below API 23 it
     * dials directly.
     */
    public void requestCallPhonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否已有该权限,有了该权限
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                //没有权限，申请权限,结果在onRequestPermissionsResult中处理
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, 0);
            } else {
                //已经有权限
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    /**
     * Resets the search state (the isSearch flag and the saved keyword) and opens the dialer with
     * a fixed service number; ACTION_DIAL only fills in the number, and the user still places the
     * call.
     */
    private void callPhone() {
        MyApplication.isSearch = false;
        SharedPreference.getInstance().saveString(getContext(), "searchWsKeyword", "");
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000-000-000")));
    }

    //取出网页跳转过来携带的参数
    private void getIntentFromH5(Uri data) {
        // Any parameter missing from the link comes back as null and is passed on unchanged to
        // loginByToken.
        String user_id = data.getQueryParameter("user_id");
        String token = data.getQueryParameter("token");
        String shopType = data.getQueryParameter("shopType");
        String wpKey = data.getQueryParameter("wpKey");
        String wpName = data.getQueryParameter("wpName");
        String wpId = data.getQueryParameter("wpId");
        String deviceNo = data.getQueryParameter("deviceNo");
        loginByToken(user_id, token, shopType, wpKey, wpName, wpId, deviceNo);
    }

    /**
     * Syncs the current user into the local users table: an existing row gets the saved login
     * name, password and profile; with no row, one is inserted with empty password and nickname.
     */
    private void updateDb() {
        MyDBHelper helper = new MyDBHelper(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Selects only rows whose userId equals getUserId_2, so the count below decides between
        // update and insert.
        Cursor mCursor = db.query(TABLE_NAME, USERS_COLUMNS, USERS_COLUMNS[0] + " = ?",
                new String[]{MyApplication.getInstance().getUserId_2()}, null, null, null);
        String userId;
        String mobile;
        String nickName;
        String headerImg;
        if (mCursor.getCount() > 0) {
            if (mCursor.moveToFirst()) {
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.move(i);
                    userId = mCursor.getString(0);
                    mobile = mCursor.getString(1);
                    nickName = mCursor.getString(3);
                    headerImg = mCursor.getString(4);
                    // The matching row is updated through the same userId filter, and the loop
                    // stops after the first match.
                    if (userId.equals(MyApplication.getInstance().getUserId_2())) {
                        ContentValues values = new ContentValues();
                        values.put("mobile", SharedPreference.getInstance().getString(getContext(), "loginName", ""));
                        values.put("password", SharedPreference.getInstance().getString(getContext(), "loginPassword", ""));
                        values.put("nickName", MyApplication.getInstance().getUser_2().getNick_name());
                        values.put("headerImg", MyApplication.getInstance().getUser_2().getUrl());
                        db.update(TABLE_NAME, values, USERS_COLUMNS[0] + "=?", new String[]{MyApplication.getInstance().getUserId_2()});// 存入数据库
                        break;
                    }
                }
            }
        } else {
            String userId2 = MyApplication.getInstance().getUserId_2();
            String loginName = SharedPreference.getInstance().getString(getContext(), "loginName", "");
            String sql = "insert into " + TABLE_NAME + "(userId,mobile,password,nickName,headerImg) values (?,?,?,?,?)";
            // A parameterized insert; the column list must stay in the same order as the value
            // array.
            db.execSQL(sql, new Object[]{userId2, loginName, "", "", MyApplication.getInstance().getUser_2().getUrl()});
        }
        if (db != null) db.close();
    }

    /**
     * Builds the update dialog and keeps its download-area views in fields, because clickListener
     * and the download listener update them later.
     */
    private void showUpdateDialog() {
        dialog = new Dialog(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_dialog, null);
        TextView tv_update_msg = contentView.findViewById(R.id.tv_update_msg);
        Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
        Button btn_update = contentView.findViewById(R.id.btn_update);
        ll_download = contentView.findViewById(R.id.ll_download);
        tv_message_update_dialog = contentView.findViewById(R.id.tv_message_update_dialog);
        rl_progress = contentView.findViewById(R.id.rl_progress);
        pb_update_dialog = contentView.findViewById(R.id.pb_update_dialog);
        tv_percentage_update_dialog = contentView.findViewById(R.id.tv_percentage_update_dialog);
        install_area = contentView.findViewById(R.id.install_area);
        btn_cancel_update_dialog = contentView.findViewById(R.id.btn_cancel_update_dialog);
        btn_download_update_install = contentView.findViewById(R.id.btn_download_update_install);
        // The message joins two fixed texts with the new version number and the server's release
        // notes.
        tv_update_msg.setText(getString(R.string.update_one) + updateInfo.getData().getVision_no() + "\n" + getString(R.string.update_two) + "\n" + updateInfo.getData().getRemark());
        // is_force "1" hides the cancel button so the user must update; "0" shows it; any other
        // value leaves the layout's default.
        if (updateInfo.getData().getIs_force().equals("1")) {
            btn_cancel.setVisibility(View.GONE);
        } else if (updateInfo.getData().getIs_force().equals("0")) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        btn_cancel.setOnClickListener(clickListener);
        btn_update.setOnClickListener(clickListener);
        btn_cancel_update_dialog.setOnClickListener(clickListener);
        btn_download_update_install.setOnClickListener(clickListener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // A transparent window background means only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        // Integer arithmetic; example: a 1080-pixel-wide screen gives 1080 * 9 / 10 = 972 pixels.
        width = wm.getDefaultDisplay().getWidth() * 9 / 10;//宽度=屏幕宽度的9/10
        WindowManager.LayoutParams params2 = dialog.getWindow().getAttributes();
        params2.width = width;
        params2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params2);
        // Back and outside touches cannot close the dialog; only its buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shared handler for the four update-dialog buttons; it relies on dialog and updateInfo
     * already set by showUpdateDialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_update:
                    // Downloads only when external storage is mounted; the dialog then switches
                    // from the prompt buttons to the progress and install area.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        tv_message_update_dialog.setText(R.string.downloading_app);
                        rl_progress.setVisibility(View.VISIBLE);
                        install_area.setVisibility(View.VISIBLE);
                        // Applies the forced-update rule again to the second cancel button, shown
                        // in the download stage.
                        if (updateInfo.getData().getIs_force().equals("1")) {
                            btn_cancel_update_dialog.setVisibility(View.GONE);
                        } else if (updateInfo.getData().getIs_force().equals("0")) {
                            btn_cancel_update_dialog.setVisibility(View.VISIBLE);
                        }
                        ll_download.setVisibility(View.GONE);
                        downloadFile(updateInfo.getData().getUrl(), saveFilePath);
                    } else {
                        {
                            showToast(getResources().getString(R.string.no_sd_error));
                        }
                    }
                    break;
                case R.id.btn_cancel_update_dialog:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_download_update_install:
                    // With an empty saveFilePath it skips the install and only closes the dialog.
                    if (!TextUtils.isEmpty(saveFilePath)) {
                        install(saveFilePath);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts a download of the APK into savePath; forced re-download fetches the file again even
     * when it already exists, and the listener drives the dialog's progress bar and install
     * button.
     */
    private void downloadFile(String url, String savePath) {
        FileDownloader.setup(getContext());
        FileDownloader.getImpl().create(url).setPath(savePath).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Float division, then truncation: 512 of 2048 bytes gives 25. With totalBytes 0,
                // Java float division gives NaN or Infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                int progress = (int) (((float) soFarBytes / totalBytes * 100));
                pb_update_dialog.setProgress(progress);
                tv_percentage_update_dialog.setText(progress + "%");
                // The install button stays disabled while bytes arrive and is enabled again only
                // in completed.
                btn_download_update_install.setEnabled(false);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                showToast(getResources().getString(R.string.app_save_sd));
                tv_message_update_dialog.setText(R.string.app_update_finish);
                tv_percentage_update_dialog.setText("100%");
                btn_download_update_install.setEnabled(true);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed download only shows a toast; the install button keeps whatever state
                // progress left it in.
                showToast(getResources().getString(R.string.download_error));
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    private void install(String apkPath) {
        try {
            File apkFile = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上 
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件 
                Uri apkUri = FileProvider.getUriForFile(getContext(), "com.zenmeno.share.maintenance.fileprovider", apkFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // Any exception, for example when the provider cannot map the path, is only printed
            // and no installer opens.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The permission check is left to PermissionUtils: on success it dials, otherwise it shows a
     * missing-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults)) {
            //有了权限，拨打电话
            callPhone();
        } else {
            showToast(getContext().getResources().getString(R.string.permissions_lack));
        }
    }

    /**
     * Hide and show between tabs: showing again resumes the map and refreshes the stations, hiding
     * pauses it; both skip the map once onDestroy has nulled mMapView.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mMapView != null) {
                // 不隐藏时执行的操作
                mMapView.onResume();
                mMapView.setVisibility(View.VISIBLE);
                selectListForRange();
            }
        } else {
            // 隐藏时执行的操作
            if (mMapView != null) {
                mMapView.setVisibility(View.INVISIBLE);
                mMapView.onPause();
            }
        }
    }

    /**
     * The most recently created device dialog; replaced on every marker tap and search result, and
     * refreshed by onResume while it is showing.
     */
    private UniDeviceDialog mUniDeviceDialog;
}
