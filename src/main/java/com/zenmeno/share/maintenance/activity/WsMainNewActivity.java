/*
 * Runs the technician's main screen: a two-tab ViewPager (service centers, shared devices) whose
 * toolbar icons follow the current page and the appointment state fetched from the server.
 * onCreate requests permissions, builds the tabs, starts location, and either logs in from a
 * deep-link URI or checks for an app update. Each onResume with a known user id refreshes deposit,
 * profile, pending orders and appointment state over HTTP. Callbacks write results to shared
 * preferences, the application object and the static appointState, then adjust icons or open pay,
 * update and GPS dialogs. The update path downloads an APK and opens the installer.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ShareDevice.fragment.ShareDeviceFragment;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.user.UserCenterActivity;
import com.zenmeno.share.maintenance.adapter.TabFragmentPagerAdapter;
import com.zenmeno.share.maintenance.bean.LoginInfoBean;
import com.zenmeno.share.maintenance.bean.ServiceInfoBean;
import com.zenmeno.share.maintenance.bean.ServiceOrderBean;
import com.zenmeno.share.maintenance.bean.UpdateInfo;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.UserInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.WsInfoBean;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.db.MyDBHelper;
import com.zenmeno.share.maintenance.fragment.WsMainFragment;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DiagnoseUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.LocationUtil;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.zenmeno.share.pull.common.Constant;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most methods here decide what to show from two pieces of state: fragment_position, the page
 * currently shown, and the static appointState, the last appointment status received from the
 * server.
 */
public class WsMainNewActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Order matters: initView must run before startLocate, because the location callback calls
     * updateWsList on the fragment that initView creates. When the launch intent carries a data
     * URI, getIntentFromH5 starts a token login and returns true. In that case the update check is
     * skipped here and is run by loginByToken after a successful login instead.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("zhangsan", getClass().getSimpleName() + "  onCreate...");
        setContentView(R.layout.activity_ws_main);
        requestPermissions();
        initView();
        startLocate();
        if (!getIntentFromH5()) {
            checkUpdate();
        }
    }

    /**
     * Extra key under which startWsMainNewActivity passes the tab index. initView reads it with a
     * default of 0, so a launch without the extra opens the first tab.
     */
    private static final String FRAGMENT_POSITION = "fagment_position";
    /**
     * Index of the page on screen, kept in step by onPageSelected. updateUseState and the
     * service-list callback read it, so the scan, device-control and service-list views are only
     * made visible on page 0.
     */
    private int fragment_position;

    /**
     * 启动此Activity
     * @param context
     * @param position 点击Item前Fragment的位置
     */
    public static void startWsMainNewActivity(Context context, int position){
        // For example, position 1 opens the activity on the shared-devices tab, because initView
        // passes the extra to setDefaultItem.
        Intent intent = new Intent(context, WsMainNewActivity.class);
        intent.putExtra(FRAGMENT_POSITION, position);
        context.startActivity(intent);
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Column order is relied on by updateDb, which reads the cursor by index: 0 userId, 1 mobile,
     * 3 nickName, 4 headerImg.
     */
    private final String[] USERS_COLUMNS = {"userId", "mobile", "password", "nickName", "headerImg"};
    private final String TABLE_NAME = "users";

    /**
     * Appointment id of the last order in userServiceList with state 2 or 3.
     * updateUserServiceListState sets it, and the close-door dialog sends it to the scanner as
     * text.
     */
    public int appoint_id;
    private ImageView ivSearch,ivRight;
    public ImageView iv_ws_main_scan;
    public ImageView iv_ws_main_device_control;
    public ImageView iv_ws_main_help;
    private TextView tvTitle,tv_service_list;
    private List<String> mTabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    public TabFragmentPagerAdapter mAdapter;

    private UserInfo userInfo; // 用户信息
    /**
     * Static, so the value fetched by getUserAppointState outlives this instance and is visible to
     * any code reading WsMainNewActivity.appointState. While it is null, onPageSelected and
     * updateUseState keep the scan and device-control icons hidden.
     */
    public static UserAppointStateBean appointState;//用户预约状态
    /**
     * Read by onKeyDown and h5ToActivity. When it is non-empty, Back just finishes this activity,
     * and its value selects the in_service, sign_in or close_door route.
     */
    public String target;
    /**
     * Pending service orders from the last getUserServiceList call. Null means none were loaded,
     * the request failed or the list was empty, and in each case the service-list view is hidden.
     */
    private List<ServiceOrderBean> userServiceList;
    /**
     * Finds the views, wires clicks and registers the page listener before the adapter and the
     * default page are set. It then builds two tabs whose titles and fragments are added in
     * matching order.
     */
    private void initView() {
        ivSearch = (ImageView) findViewById(R.id.iv_ws_main_search);
        tvTitle = (TextView) findViewById(R.id.tv_ws_main_title);
        ivRight = (ImageView) findViewById(R.id.iv_ws_main_personal);
        iv_ws_main_scan= (ImageView) findViewById(R.id.iv_ws_main_scan);
        iv_ws_main_device_control= (ImageView) findViewById(R.id.iv_ws_main_device_control);
        iv_ws_main_help= (ImageView) findViewById(R.id.iv_ws_main_help);
        viewPager= (ViewPager) findViewById(R.id.view_pager_ws_main);
        tabLayout= (TabLayout) findViewById(R.id.tab_main);
        tv_service_list = (TextView) findViewById(R.id.iv_service_list);
        ivSearch.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        iv_ws_main_scan.setOnClickListener(this);
        iv_ws_main_device_control.setOnClickListener(this);
        iv_ws_main_help.setOnClickListener(this);
        tv_service_list.setOnClickListener(this);
        setOnTabAndViewPagerListener();
        tvTitle.setText(R.string.app_name);
        // Page indexes 0 and 1 used throughout this class follow this order: 0 is WsMainFragment
        // (service centers) and 1 is ShareDeviceFragment (shared devices).
        mTabTitles.add(getString(R.string.shared_service_centers));
        mTabTitles.add(getString(R.string.shared_devices));
        mWsMainFragment = new WsMainFragment();
        mShareDeviceFragment = new ShareDeviceFragment();
        fragments.add(mWsMainFragment);
        fragments.add(mShareDeviceFragment);
        //视图切换对应适配器
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),mTabTitles,fragments);
        viewPager.setAdapter(mAdapter);
        //关联TabLayout与ViewPager
        tabLayout.setupWithViewPager(viewPager);
        //设置默认显示的页面
        if (getIntent() != null) {
            // Defaults to 0 when the extra is absent, for example on a deep-link start, which
            // selects the service-center tab.
            fragment_position = getIntent().getIntExtra(FRAGMENT_POSITION, 0);
            setDefaultItem(fragment_position);
        }
    }

    /**
     * 添加TabLayout和ViewPager的监听
     */
    private void setOnTabAndViewPagerListener() {

        // Recomputes icon visibility on every page change. Scan and device control show only when
        // wsInUse is 1 and page 0 is selected. They hide on page 1, for any other wsInUse value,
        // and when no state has loaded. For example, with wsInUse 1, swiping to page 1 hides both
        // icons and swiping back to page 0 shows them again. updateUseState applies the same
        // rules, so the two places must change together.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored first so that network callbacks arriving later see the page the user is
                // on.
                fragment_position = position;
                if(null != appointState && null != appointState.getData()){
                    if(appointState.getData().getWsInUse() == 1){  //1为立即使用，显示扫描
                        if(position == 1){
                            iv_ws_main_scan.setVisibility(View.GONE);
                            iv_ws_main_device_control.setVisibility(View.GONE);
                        }else if(position == 0){
                            iv_ws_main_scan.setVisibility(View.VISIBLE);
                            iv_ws_main_device_control.setVisibility(View.VISIBLE);
                        }
                    }else{
                        iv_ws_main_scan.setVisibility(View.GONE);
                        iv_ws_main_device_control.setVisibility(View.GONE);
                    }
                }else{
                    iv_ws_main_scan.setVisibility(View.GONE);
                    iv_ws_main_device_control.setVisibility(View.GONE);
                }
                // The early return leaves the view hidden, because either no pending orders are
                // loaded or a page other than 0 is shown.
                if (userServiceList == null || position != 0) {
                    tv_service_list.setVisibility(View.GONE);
                    return;
                }
                tv_service_list.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The scanner receives target useDevice, the current static appointState and a from
            // marker. This class only makes the icon visible when that state reports wsInUse 1.
            case R.id.iv_ws_main_scan://扫描二维码
                Bundle bundle = new Bundle();
                bundle.putString("target", "useDevice");
                bundle.putSerializable("appointState", WsMainNewActivity.appointState);
                bundle.putString("from", "wsMainNew");
                showActivity(this, ZXingScannerActivity.class, bundle);
                break;
            case R.id.iv_service_list:
                break;
            case R.id.iv_ws_main_device_control:
                Intent intent = new Intent(this, DeviceControlActivity.class);
                intent.putExtra("appointState", WsMainNewActivity.appointState);
                startActivity(intent);
                break;
            //帮助
            case R.id.iv_ws_main_help:
                // The help dialog calls back into requestCallPhonePermissions, which either dials
                // straight away or waits for the permission result.
                DialogUtil.showHelpDialog(this, new DialogUtil.CallPhoneListener() {

                    @Override
                    public void phoneCallBack() {
                       requestCallPhonePermissions();
                    }
                });
                break;
            //个人中心
            case R.id.iv_ws_main_personal:
                // Clears the search flag and the stored search keyword before leaving, the same
                // reset that callPhone performs.
                MyApplication.isSearch = false;
                SharedPreference.getInstance().saveString(this, "searchWsKeyword", "");
                startActivity(new Intent(this, UserCenterActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the requests below refresh state each time, not
        // once per launch.
        super.onResume();
        MobclickAgent.onResume(this);
        // The user_id preference flag is set to true only by loginByToken. While it is false, the
        // user id and token are taken from the launch extras when present. Saving false again
        // leaves the flag unchanged, so the extras are re-read on each resume until a token login
        // happens.
        if (!SharedPreference.getInstance().getBoolean(WsMainNewActivity.this,"user_id",false)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (MyApplication.getInstance().user == null) {
                    MyApplication.getInstance().user = new UserInfoBean();
                }
                MyApplication.getInstance().user.setUser_id(bundle.getString("userId"));
                MyApplication.USER_ID = bundle.getString("userId");
                MyApplication.token = bundle.getString("token");

                SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"user_id",false);
            }

        }
        // 判断用户是否是退出状态
        if (SharedPreference.getInstance().getBoolean(this, "isLogout", false)) {
            // Closes without loading anything. isLogout is set by getUserInfo on busi_code 2000013
            // and cleared by loginByToken.
            finish();
        } else {
            // 正常登录状态下获取用户信息
            Log.e("zhangsan","用户ID ： " +  MyApplication.USER_ID);
            // An empty USER_ID means nobody is logged in yet, so no request is sent. The four
            // requests are independent, and their callbacks may return in any order.
            if (!TextUtils.isEmpty(MyApplication.USER_ID)) {
                getTechnicianDepositInfo();
                getUserInfo();
                getUserServiceList();
                getUserAppointState();
            }
        }

        GoloActivityManager.create().selectAllActivityStack();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the analytics onResume call made in onResume.
        MobclickAgent.onPause(this);
    }
    //技师押金信息
    private void getTechnicianDepositInfo() {

        // Queries the deposit state for the logged-in mechanic and mirrors it into preferences.
        // deposit_state is saved as 1, 0 or 2. is_payment_deposit becomes true for 1 and false for
        // 0, and is left unchanged for 2. Any other state value saves only deposit_amount.
        Map<String, String> params = new HashMap<String, String>();
        // Without a user object the login screen is opened, but this activity keeps running.
        // checkUpdate, by contrast, also finishes.
        if(MyApplication.getInstance().user==null){
            startActivity(new Intent(WsMainNewActivity.this, LoginActivity.class));
            return ;
        }
        params.put("mechanicCode", MyApplication.getInstance().user.getUser_id());

        HttpRequest.post(WsMainNewActivity.this, "repair/appointment_work_shop/qry_deposit_state", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code "0" is handled; other codes are ignored. A missing data, state or
                    // depositAmount field throws JSONException, which the catch below swallows.
                    if ("0".equals(jsonObject.getString("code"))) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        int depositState = json.getInt("state");
                        double depositAmount = json.getDouble("depositAmount");

                        if (1 == depositState) {
                            //已缴纳押金
                            SharedPreference.getInstance().saveInt(WsMainNewActivity.this,"deposit_state",1);
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"is_payment_deposit",true);
                        } else if (depositState == 0) {
                            //未缴纳押金
                            SharedPreference.getInstance().saveInt(WsMainNewActivity.this,"deposit_state",0);
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"is_payment_deposit",false);
                        } else if (2 == depositState){
                            SharedPreference.getInstance().saveInt(WsMainNewActivity.this,"deposit_state",2);
                        }
                        // Stored via String.valueOf(double), so an amount of 99 is saved as
                        // "99.0".
                        SharedPreference.getInstance().saveString(WsMainNewActivity.this,"deposit_amount",String.valueOf(depositAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // Network errors only show a toast; previously saved deposit values stay as they
                // were.
                showToast(getResources().getString(R.string.net_request_error));
            }
        });

    }


    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Fetches the profile and stores it on the application object and in the local users
        // table. On code 1 with busi_code 2000013 it forces a logout: it clears the three
        // login-mode flags, sets isLogout and opens the login screen.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", MyApplication.getInstance().USER_ID);
        HttpRequest.post(WsMainNewActivity.this, "repair/user/getUserInfo", params, true, new MyStringCallback() {

            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // Assigned to the userInfo field, so the latest reply is kept even when its
                    // code is not 0.
                    userInfo = gson.fromJson(response, UserInfo.class);
                    if ("0".equals(userInfo.getCode())) {
                        MyApplication.getInstance().setUser(userInfo.getData());
                        SharedPreference.getInstance().saveString(WsMainNewActivity.this, "userHeader",
                                MyApplication.getInstance().getUser_2().getUrl());
                        updateDb();
                    } else if ("1".equals(userInfo.getCode())) {
                        showToast(userInfo.getBusi_msg());
                        if ("2000013".equals(userInfo.getBusi_code())) {
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "isAutoLogin", false);
                            // With isLogout true, the next onResume finishes this activity even if
                            // the user leaves the login screen without signing in.
                            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "isLogout", true);
                            startActivity(new Intent(WsMainNewActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        showToast(userInfo.getMsg());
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
     * 获取用户待服务列表
     */
    private void getUserServiceList() {
        // Cleared before the request, so a failed or empty reply leaves null rather than the
        // previous list, and the service-list view is hidden.
        userServiceList = null;
        Map<String, String> params =  new HashMap<>();
        params.put("mechanicCode", MyApplication.getInstance().USER_ID);
        HttpRequest.post(WsMainNewActivity.this, "repair/appointment_work_shop/getUserServiceListInfo", params, false, new MyStringCallback() {

            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ServiceInfoBean serviceInfoBean = gson.fromJson(response, ServiceInfoBean.class);
                    // An empty data list is treated the same as no data, so userServiceList stays
                    // null.
                    if (serviceInfoBean.code == 0) {
                        if (serviceInfoBean.data != null && serviceInfoBean.data.size() > 0) {
                            userServiceList = serviceInfoBean.data;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so a parse failure still updates the view, hiding it
                // because the list is still null.
                if (userServiceList != null) {
                    // 判断当前ViewPager当前是第几页
                    if (fragment_position == 0) {
                        // Only page 0 shows it; if another page is current, onPageSelected shows
                        // it when the user returns to page 0.
                        tv_service_list.setVisibility(View.VISIBLE);
                    }

                    // 判断当前用户是不是有待服务列表，并且更新当前用户待服务列表的支付状态
                    updateUserServiceListState();
                } else {
                    tv_service_list.setVisibility(View.GONE);
                }
            }
            @Override
            public void myOnError(String error) {
                tv_service_list.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 用户预约状态
     */
    private void getUserAppointState() {
        Map<String, String> params = new HashMap<String, String>();
        // Posts the mechanic code and stores the parsed reply in the static appointState.
        params.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
        HttpRequest.post(WsMainNewActivity.this, "repair/appointment_work_shop/getUserAppointStatus", params, false, new MyStringCallback() {

            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // If parsing throws, this assignment never happens and appointState keeps the
                    // value from the previous call.
                    appointState = gson.fromJson(response, UserAppointStateBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the icons and stored appointment data are refreshed
                    // after every reply, including one that failed to parse.
                    updateUseState();
                }
            }
            @Override
            public void myOnError(String error) {

            }
        });
    }

    /**
     * 更新待服务列表信息
     */
    private void updateUserServiceListState() {
        // Walks every order. State 2 marks an unpaid appointment and opens the pay dialog; state 3
        // only records the id. Each match overwrites appoint_id and the appointid preference, so
        // the last matching order wins. For example, states [2, 3] with ids 11 and 12 show the pay
        // dialog and leave 12 saved.
        if (null == userServiceList || userServiceList.size() == 0) {
            return;
        }

        // 遍历当前待服务列表，找出未支付的状态
        for (ServiceOrderBean ob : userServiceList) {
            //判断返回的状态是2还是3
            if (ob.state == 2) {
                appoint_id = ob.wsAppointId;
                // 保存未支付中的预约id
                SharedPreference.getInstance().saveString(this,"appointid",String.valueOf(ob.wsAppointId));
                showPayDialog();
            } else if (ob.state == 3) {
                appoint_id = ob.wsAppointId;
                // 保存支付完成中的预约id
                SharedPreference.getInstance().saveString(this,"appointid",String.valueOf(ob.wsAppointId));
            }
        }
    }

    /**
     * 更新终端使用状态
     */
    private void updateUseState() {
        // Maps wsInUse to stored state. A missing state sets -100 on the application and clears
        // appointid. Values 2 and 0 save the appointment id with is_in_service false and hide the
        // icons. Value 1 saves the id with is_in_service true and shows the icons when page 0 is
        // current. Any other value hides the icons and clears appointid, as in the missing case.
        if (appointState == null || appointState.getData() == null) {
            MyApplication.getInstance().setCurWsInUse(-100);
            iv_ws_main_scan.setVisibility(View.GONE);
            iv_ws_main_device_control.setVisibility(View.GONE);
            SharedPreference.getInstance().saveString(this, "appointid", "");
            SharedPreference.getInstance().saveBoolean(this, "is_in_service", false);
            return;
        }

        MyApplication.getInstance().setCurWsInUse(appointState.getData().getWsInUse());
        if (appointState.getData().getWsInUse() == 2) {
            iv_ws_main_scan.setVisibility(View.GONE);
            iv_ws_main_device_control.setVisibility(View.GONE);
            SharedPreference.getInstance().saveString(this,"appointid",appointState.getData().getWsAppointId());
            SharedPreference.getInstance().saveBoolean(this, "is_in_service", false);

        } else if (appointState.getData().getWsInUse() == 1) {
            SharedPreference.getInstance().saveString(this, "appointid", appointState.getData().getWsAppointId());
            SharedPreference.getInstance().saveBoolean(this, "is_in_service", true);
            // On any other page the icons are left as they are; onPageSelected sets them when the
            // user swipes back to page 0.
            if (fragment_position == 0){
                iv_ws_main_scan.setVisibility(View.VISIBLE);
                iv_ws_main_device_control.setVisibility(View.VISIBLE);
            }
        } else if (appointState.getData().getWsInUse() == 0 ) {
            SharedPreference.getInstance().saveString(this,"appointid",appointState.getData().getWsAppointId());
            SharedPreference.getInstance().saveBoolean(this, "is_in_service", false);
            iv_ws_main_scan.setVisibility(View.GONE);
            iv_ws_main_device_control.setVisibility(View.GONE);
        } else {
            iv_ws_main_scan.setVisibility(View.GONE);
            iv_ws_main_device_control.setVisibility(View.GONE);
            SharedPreference.getInstance().saveString(this, "appointid", "");
            SharedPreference.getInstance().saveBoolean(this, "is_in_service", false);
        }
    }

    /**
     * The update dialog and the views found in it are rebuilt by each showUpdateDialog call.
     * clickListener and the download callbacks then use them.
     */
    private Dialog dialog;
    private TextView tv_update_msg;
    private Button btn_cancel;
    private Button btn_update;
    private LinearLayout ll_download;
    private TextView tv_message_update_dialog;
    private RelativeLayout rl_progress;
    private ProgressBar pb_update_dialog;
    private TextView tv_percentage_update_dialog;
    private LinearLayout install_area;
    private Button btn_cancel_update_dialog;
    private Button btn_download_update_install;
    /**
     * Last update reply. showUpdateDialog and clickListener read getData() from it, so it is set
     * before the dialog is shown.
     */
    private UpdateInfo updateInfo;
    /**
     * Guard for showCloseDoorDialog so that only one close-door dialog is opened at a time.
     */
    private boolean isExist;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one already on
     * screen.
     */
    private Toast mToast;
    /**
     * Both prompts are created on first use and reconfigured on each later show.
     */
    private MyDialog dialogGps;
    private MyDialog dialogPay;
    private ShareDeviceFragment mShareDeviceFragment;
    private WsMainFragment mWsMainFragment;

    /**
     * Asks the version service whether a newer build exists. Unlike the other requests, it uses
     * postCommon with a full URL that carries a signature. The signature is the MD5 of a string
     * built from the same version, user id, language, test flag and app id values that go into the
     * query.
     */
    private void checkUpdate() {
        Map<String, String> map = new HashMap<>();
        // Without a user, this activity is replaced by the login screen, because the request needs
        // user_id.
        if(MyApplication.getInstance().user==null ) {
            startActivity(new Intent(WsMainNewActivity.this, LoginActivity.class));
            finish() ;
            return;
        }
        map.put("user_id", MyApplication.getInstance().user.getUser_id());
        map.put("ver",  MyApplication.getInstance().APP_VERSION);
        String ver = MyApplication.getInstance().APP_VERSION;
        String user_id = MyApplication.getInstance().USER_ID;
        String sign = MD5Utils.getMD5("action=vision_service.latest&ver=" + ver + "&user_id="
                + user_id + "&vision_no=" + MyApplication.getInstance().APP_VERSION + "&lan="
                + "zh" + "&is_test=" + APPConfig.APP_VERSION_UPDATE
                + "&language=" + "zh" +"&app_id"+ BaseAppConfig.APP_ID);
        String server = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "?action=vision_service.latest&ver="
                + MyApplication.getInstance().APP_VERSION + "&user_id="
                + MyApplication.getInstance().USER_ID + "&vision_no="
                + MyApplication.getInstance().APP_VERSION + "&sign=" + sign
                + "&lan=" + "zh" + "&language="
                + "zh" + "&is_test="
                + APPConfig.APP_VERSION_UPDATE + "&app_id=" + BaseAppConfig.APP_ID;
        HttpRequest.postCommon(this, server, map, true, new MyStringCallback() {

            @Override
            public void myResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A data value whose text is two characters or fewer, such as {} or [], counts
                    // as no update. Only a non-empty value leads to the dialog; a missing data key
                    // throws and is caught below.
                    if (jsonObject.getString("code").equals("0") && jsonObject.get("data").toString().length()>2) {
                        Gson gson = new Gson();
                        updateInfo = gson.fromJson(response,
                                UpdateInfo.class);
                        if ("0".equals(updateInfo.getCode())&& updateInfo.getData() != null) {
                            // saveFilePath is set here, before the dialog opens, because both the
                            // download and install buttons use it. The file name is taken from the
                            // download URL.
                            saveFilePath = Environment.getExternalStorageDirectory().getPath()
                                    + "/com.cnlaunch.xiuxiuba/apk/" + DiagnoseUtils.getFileName(updateInfo.getData().getUrl());
                            showUpdateDialog();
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
     * Builds a fresh non-cancelable dialog on each call. It first shows the version text with the
     * update and cancel buttons; clickListener switches it to the progress and install area once a
     * download starts.
     */
    private void showUpdateDialog() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        tv_update_msg = (TextView) view.findViewById(R.id.tv_update_msg);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_update = (Button) view.findViewById(R.id.btn_update);
        ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
        tv_message_update_dialog = (TextView) view.findViewById(R.id.tv_message_update_dialog);
        rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
        pb_update_dialog = (ProgressBar) view.findViewById(R.id.pb_update_dialog);
        tv_percentage_update_dialog = (TextView) view.findViewById(R.id.tv_percentage_update_dialog);
        install_area = (LinearLayout) view.findViewById(R.id.install_area);
        btn_cancel_update_dialog = (Button) view.findViewById(R.id.btn_cancel_update_dialog);
        btn_download_update_install = (Button) view.findViewById(R.id.btn_download_update_install);

        // The message is update_one plus the version number, a line break, update_two, another
        // line break and the release remark.
        tv_update_msg.setText(this.getString(R.string.update_one) + updateInfo.getData().getVision_no() + "\n" + this.getString(R.string.update_two) +  "\n" + updateInfo.getData().getRemark());
        // 判断是否为强制更新，0为普通更新，1为强制更新
        if (updateInfo.getData().getIs_force().equals("1")) {
            // A forced update hides the cancel button, and setCancelable(false) below blocks Back.
            // The dialog can then be left only through the download and install buttons.
            btn_cancel.setVisibility(View.GONE);
        } else if (updateInfo.getData().getIs_force().equals("0")) {
            btn_cancel.setVisibility(View.VISIBLE);
        }

        btn_cancel.setOnClickListener(clickListener);
        btn_update.setOnClickListener(clickListener);
        btn_cancel_update_dialog.setOnClickListener(clickListener);
        btn_download_update_install.setOnClickListener(clickListener);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 90 percent of the display width with integer arithmetic; on a 1080-pixel-wide display
        // that is 1080 * 9 / 10 = 972 pixels.
        int width = wm.getDefaultDisplay().getWidth() * 9 / 10;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // Back and outside taps do not close it; only the buttons handled in clickListener dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the four update-dialog buttons by view id, all acting on the dialog built by the
     * latest showUpdateDialog call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 稍后更新
                case R.id.btn_cancel:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // 立即更新
                case R.id.btn_update:
                    // The APK is written to external storage, so the download only starts when
                    // storage is mounted. Otherwise a toast is shown and the dialog stays in its
                    // first state.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        tv_message_update_dialog.setText(R.string.downloading_app);
                        rl_progress.setVisibility(View.VISIBLE);
                        install_area.setVisibility(View.VISIBLE);
                        if (updateInfo.getData().getIs_force().equals("1")) {
                            btn_cancel_update_dialog.setVisibility(View.GONE);
                        } else if (updateInfo.getData().getIs_force().equals("0")) {
                            btn_cancel_update_dialog.setVisibility(View.VISIBLE);
                        }
                        // Hides the first-stage buttons so the download cannot be started again
                        // from this dialog.
                        ll_download.setVisibility(View.GONE);
                        downloadFile(updateInfo.getData().getUrl(), saveFilePath);
                    } else {
                        showToast(getResources().getString(R.string.no_sd_error));
                    }
                    break;
                // 取消下载
                case R.id.btn_cancel_update_dialog:
                    if (dialog.isShowing()) {
                            dialog.dismiss();
                    }
                    break;
                // 下载成功后安装按钮
                case R.id.btn_download_update_install:
                    // saveFilePath stays empty until checkUpdate finds an update, so install is
                    // skipped when no path was set.
                    if (!TextUtils.isEmpty(saveFilePath)) {
                        install(saveFilePath);
                    }
                    if (dialog.isShowing()) {
                            dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Target path for the downloaded APK, set in checkUpdate; empty means no update has been
     * found.
     */
    String saveFilePath = "";

    private void downloadFile(String url, String filepath) {
        // Downloads url to filepath; setForceReDownload(true) fetches it again even when a file
        // already exists there. The listener drives the dialog: progress disables the install
        // button, completed enables it, and error only shows a toast.
        FileDownloader.setup(WsMainNewActivity.this);
        FileDownloader.getImpl().create(url)
                .setPath(filepath)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percentage from bytes: 512 of 2048 bytes gives 512 / 2048 * 100 = 25.
                        // The float cast avoids integer division, which would give 0 until the
                        // last byte.
                        int progress = (int) ((float) soFarBytes / totalBytes * 100);
                        pb_update_dialog.setProgress(progress);
                        tv_percentage_update_dialog.setText(progress + "%");
                        btn_download_update_install.setEnabled(false);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        showToast(getResources().getString(R.string.app_save_sd));
                        tv_message_update_dialog.setText(R.string.app_update_finish);
                        tv_percentage_update_dialog.setText("100%");
                        // Install becomes possible only here, after the whole file has been
                        // written.
                        btn_download_update_install.setEnabled(true);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        showToast(getResources().getString(R.string.download_error));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    private void install(String saveFilePath) {
        // Opens the package installer on the saved file. From API 24 a file URI cannot be passed
        // to another app, so a FileProvider content URI is used, and getUriForFile needs this
        // authority to match a provider the app declares. Below 24 a plain file URI is used. Any
        // exception is printed and nothing opens.
        try {
            File file = new File(saveFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION  |  Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "com.zenmeno.share.maintenance.fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新数据库中的用户信息
     */
    private void updateDb() {
        // 获取到数据库的引用
        SQLiteDatabase sqLiteDatabase = new MyDBHelper(WsMainNewActivity.this).getWritableDatabase();
        // 把用户信息查询出来
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, USERS_COLUMNS, "userId = ?", new String[]{MyApplication.getInstance().getUserId_2()}, null, null, null);

        // When a row already exists for this user id, it is updated with the stored login name and
        // password and the current nickname and avatar. Otherwise a new row is inserted with an
        // empty password and nickname, which the next call fills through the update branch.
        if (cursor.getCount() > 0) {
            // 移动光标
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    //  比对查询结果
                    cursor.move(i);
                    String user_Id = cursor.getString(0);
                    String user_Mobile = cursor.getString(1);
                    String user_NickName = cursor.getString(3);
                    String user_HeaderImg = cursor.getString(4);
                    // 通过userId判断是否是 旧用户，如果是旧用户则直接更新
                    if (user_Id.equals(MyApplication.getInstance().getUserId_2())) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("mobile", SharedPreference.getInstance().getString(this, "loginName", ""));
                        contentValues.put("password", SharedPreference.getInstance().getString(this, "loginPassword", ""));
                        contentValues.put("nickName", MyApplication.getInstance().getUser_2().getNick_name());
                        contentValues.put("headerImg", MyApplication.getInstance().getUser_2().getUrl());
                        sqLiteDatabase.update(TABLE_NAME, contentValues, "userId=?", new String[]{MyApplication.getInstance().getUserId_2()});
                        break;
                    }
                }
            }
        } else {
            // 如果返回的cursor为0，表示没有保存用户信息，则直接保存本次的用户信息
            String userId = MyApplication.getInstance().getUserId_2();
            String userMobile = SharedPreference.getInstance().getString(WsMainNewActivity.this, "loginName", "");
            String userHeaderImg = MyApplication.getInstance().getUser_2().getUrl();
            // Values are bound through the Object array, so the user id, mobile and avatar text
            // are passed as parameters instead of being joined into the SQL.
            sqLiteDatabase.execSQL("insert into " + TABLE_NAME + "(userId,mobile,password,nickName,headerImg) values (?,?,'','',?)",
                    new Object[]{userId, userMobile, userHeaderImg});
        }

        // Cursor and database are closed after either branch; each call opens a new helper.
        cursor.close();
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }
    /**
     * Time of the last Back press that showed the exit toast; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With target set, Back just finishes this screen. Otherwise two presses within 2000 ms
        // exit the app. A press at 10000 ms after firstTime 0 shows the toast and is consumed. A
        // second press at 11500 ms gives a gap of 1500 ms, so AppExit runs and the event continues
        // to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(target)) {
                finish();
            } else {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, R.string.again_exit,Toast.LENGTH_SHORT)
                            .show();
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else { // 两次按键小于2秒时，退出应用


                    GoloActivityManager.create().AppExit();
                }
            }
        }
        // Reached for keys other than Back, for Back after finish when target is set, and after
        // AppExit.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The CALL_PHONE request from requestCallPhonePermissions arrives here. When
        // PermissionUtils reports the grant, the dialer opens; otherwise a toast reports the
        // missing permission.
        if (PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults)){
            callPhone();
        }else{
            showToast(getResources().getString(R.string.permissions_lack));
        }
    }
    private void showToast(String text) {
        // The first call creates the Toast on the application context; later calls only replace
        // its text, so quick successive messages do not queue up.
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // Restyles the message TextView found by android.R.id.message inside the toast view. This
        // relies on the toast view being a LinearLayout, as the cast requires.
        LinearLayout linearLayout = (LinearLayout) mToast.getView();
        TextView messageTextView = (TextView) linearLayout.findViewById(android.R.id.message);
        messageTextView.setTextSize(16);
        messageTextView.setPadding(2,2,2,2);
        mToast.show();
    }
    /**
     * 跳转activity
     *
     * @param packageContext 上下文
     * @param cls            目标
     * @param bundle         数据包
     */
    private void showActivity(Activity packageContext, Class<?> cls,
                                Bundle bundle) {
        // Starts cls from packageContext with the bundle's extras; the two-argument overload
        // further down does the same without extras.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(packageContext, cls);
        packageContext.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginByToken(String user_id, String token, final String shopType, final String wpKey, final String wpName, final String wpId, final String deviceNo) {
        // Deep-link login. On code 0 it stores the returned user and sets the login flags,
        // including user_id true, which stops onResume from reading launch extras. It then reruns
        // the data requests along with the update check that onCreate skipped, refreshes both
        // fragments and routes to the linked screen. Any other code, or a network error, opens the
        // login screen and closes this one.
        Log.e("123","userId="+user_id+"  shopType="+shopType
            +"  wpKey="+wpKey +"  wpName="+wpName +"  wpId="+wpId+"  deviceNo="+deviceNo);
        Map<String,String> map = new HashMap<>();
        map.put("app_id","YOUR_APP_ID");
        map.put("user_id",user_id);
        map.put("token",token);
        HttpRequest.post(this, "repair/user/loginByToken", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                LoginInfoBean loginInfoBean = new Gson().fromJson(response,LoginInfoBean.class);
                Log.e("123", "responseString=" + response);
                if(loginInfoBean.code==0){
                    UserInfoBean userInfoBean = loginInfoBean.data;
                    MyApplication.getInstance().setUser(userInfoBean);
                    SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "isLogout", false);
                    SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"isMobileLogin",true);
                    SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"isAutoLogin",false);
                    SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"isWeiXinLogin",false);
                    SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this,"user_id",true);
                    getTechnicianDepositInfo();
                    getUserInfo();
                    checkUpdate();
                    getUserServiceList();
                    getUserAppointState();
                    // Calls the fragments' onResume directly so they reload now that a user is
                    // stored. This is a plain method call, not a lifecycle change.
                    mWsMainFragment.onResume();
                    mShareDeviceFragment.onResume();
                    // Routing waits until login succeeds, because the shop branch reads the user
                    // id from the application object.
                    h5ToActivity(shopType, wpKey, wpName, wpId, deviceNo);
                }else{
                    showToast(loginInfoBean.busi_msg);
                    Intent reLogin = new Intent(WsMainNewActivity.this, LoginActivity.class);
                    startActivity(reLogin);
                    finish() ;
                }
            }
            @Override
            public void myOnError(String error) {
                Log.e("zhangsan","errorString :"+error);
                Intent reLogin = new Intent(WsMainNewActivity.this, LoginActivity.class);
                startActivity(reLogin);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("zhangsan", getClass().getSimpleName() + "  onDestroy...");
    }

    private boolean getIntentFromH5() {
        // A launch that carries a data URI is treated as a deep link, and its query supplies
        // user_id, token, shopType, wpKey, wpName, wpId and deviceNo. A missing parameter gives
        // null. Returning true tells onCreate to skip its own update check.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // 不记录查询参数，其中包含登录token
            Log.e("123","uri="+uri.buildUpon().clearQuery().build());
            loginByToken(uri.getQueryParameter("user_id"),uri.getQueryParameter("token"),uri.getQueryParameter("shopType"),uri.getQueryParameter("wpKey")
                    ,uri.getQueryParameter("wpName"),uri.getQueryParameter("wpId"),uri.getQueryParameter("deviceNo"));
            return true;
        }
        return false;
    }

    /**
     * 跳转activity
     *
     * @param packageContext 上下文
     * @param cls            目标
     */
    private void showActivity(Activity packageContext, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(packageContext, cls);
        packageContext.startActivity(intent);
    }

    private void h5ToActivity(final String shopType, final String wpKey, final String wpName, final String wpId, String deviceNo){
        // Chooses the destination from shopType first: "1" opens device details for deviceNo, and
        // "2" looks up the shop and opens its intro page. Any other shopType, including null,
        // falls back to the target field, matched against in_service, sign_in and close_door. If
        // none of these match, nothing opens.
        if(TextUtils.equals("1",shopType)){

            Log.e("123","deviceNo="+deviceNo);
            Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
            NetWork.getDeviceDetailsData(WsMainNewActivity.this,deviceNo);

        }else if(TextUtils.equals("2",shopType)){
            Map<String, String> map = new HashMap<>();
            map.put("wpKey", wpKey);
            map.put("keyWord", wpName);
            map.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
            HttpRequest.post(WsMainNewActivity.this, "repair/appointment_work_shop/qryWpShops", map, true, new MyStringCallback() {

                @Override
                public void myResponse(String response) {
                    WsInfoBean responseWsInfo = new Gson().fromJson(response, WsInfoBean.class);
                    if (responseWsInfo.code == 0) {
                        // Only the first returned shop is used; an empty result opens nothing and
                        // shows no message.
                        if (responseWsInfo.data == null || responseWsInfo.data.size() == 0) return;
                        // The intro page URL is the base host plus wjf_html/intro.html, with wpId
                        // as the id parameter; for example, wpId 42 gives ?id=42.
                        String webUrl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/intro.html" + "?id=" + wpId;
                        WebViewEntity entity = new WebViewEntity();
                        entity.setUrl(webUrl);
                        entity.setTitle(wpName);
                        entity.setMsb(responseWsInfo.data.get(0));
                        GoloIntentManager.startWsWebView(WsMainNewActivity.this, entity);
                    } else if (responseWsInfo.code == 1) {
                        showToast(responseWsInfo.busi_msg);
                    } else {
                        showToast(responseWsInfo.msg);
                    }
                }

                @Override
                public void myOnError(String error) {
                    showToast(getString(R.string.net_request_error));
                }
            });

        }else if(("in_service").equals(target)){
            // is_in_service is stored as true before the in-service screen opens.
            SharedPreference.getInstance().saveBoolean(WsMainNewActivity.this, "is_in_service", true);

            showActivity(WsMainNewActivity.this, InServiceActivity.class);

        }else if(("sign_in").equals(target)){
            // Builds a new appointment state with wsInUse 0 instead of passing the fetched static
            // one. It goes to the scanner with useId 0 and from myReserve.
            UserAppointStateBean appointState1 = new UserAppointStateBean();
            UserAppointStateBean.Appoint appoint = new UserAppointStateBean.Appoint();
            appoint.setWsInUse(0);
            appointState1.setData(appoint);

            Bundle bundle = new Bundle();
            bundle.putString("useId", "0");
            bundle.putSerializable("appointState", appointState1);
            bundle.putString("from", "myReserve");
            showActivity(WsMainNewActivity.this, ZXingScannerActivity.class, bundle);

        }else if("close_door".equals(target)){
            // Opens the scanner with is_overtime true, the same flag showCloseDoorDialog sends,
            // but without an appoint_id.
            Intent closeDoorIntent = new Intent(this, ZXingScannerActivity.class);
            Bundle bundleClose = new Bundle();
            bundleClose.putBoolean("is_overtime", true);
            closeDoorIntent.putExtras(bundleClose);
            startActivity(closeDoorIntent);
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Requests the configured permission list only from Marshmallow on. All three callbacks
        // are empty, so the outcome does not change what this screen does.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(WsMainNewActivity.this)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionComplete() {
                        }
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                        }
                        @Override
                        public void onPermissionGranted(List<String> grantedPermissions, boolean isAll) {
                        }
                    });
        }
    }
    /**
     * 请求拨打电话的权限
     */
    public void requestCallPhonePermissions() {
        // Below API 23 permissions are granted at install, so dialing goes ahead at once. From 23
        // on, without the grant, dialing waits for onRequestPermissionsResult with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            } else {
              callPhone();
            }
        } else {
            callPhone();
        }
    }

    private void callPhone() {
        // Same search reset as the personal-center click.
        MyApplication.isSearch = false;
        SharedPreference.getInstance().saveString(WsMainNewActivity.this, "searchWsKeyword", "");
        // ACTION_DIAL fills in the number in the dialer and leaves placing the call to the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
        startActivity(intent);
    }

    private void startLocate() {
        // The GPS prompt is shown when GPS is off, but locating still starts either way.
        if (!LocationUtil.isGpsEnabled(this)) {
            showGpsDialog();
        }
        LocationUtil.getInstance().locate(this, new LocationUtil.LocationCallBack() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                // The list refresh below runs only when latitude or longitude differs exactly from
                // the stored MyApplication values, so repeated fixes at the same point cause no
                // reload.
                String latAndLon = "latitude : " + bdLocation.getLatitude() + "  longitude : " + bdLocation.getLongitude();
                // 如果当前拿到的经纬度和上次刷新的地址不一致才会去重新获取商品列表
                if(bdLocation.getLatitude() != MyApplication.latitude
                        || bdLocation.getLongitude() != MyApplication.longitude) {
                    // 将系统定位到的经纬度设置到MyApplication中
                    MyApplication.latitude = bdLocation.getLatitude();
                    MyApplication.longitude = bdLocation.getLongitude();
                    // mWsMainFragment exists by now because onCreate runs initView before
                    // startLocate.
                    mWsMainFragment.updateWsList();
                }
            }
        });
    }

    private void showGpsDialog() {
        // Created once and reconfigured on every call, so repeated prompts reuse the same dialog
        // object.
        if (dialogGps == null) {
            dialogGps = new MyDialog((Activity) this, false);
        }
        dialogGps.setTitle(R.string.tip_text);
        dialogGps.setMessage(R.string.start_location);
        dialogGps.setCancelButton(R.string.gre_cancel);
        dialogGps.setSubmitButton(R.string.confirm);
        dialogGps.setOk(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent locationServiceIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 100 goes to onActivityResult, which only passes it on to the
                // superclass.
                startActivityForResult(locationServiceIntent, 100);
                dialogGps.dismiss();
            }
        });
        dialogGps.setCancel(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogGps.dismiss();
            }
        });
        dialogGps.show();
    }

    /**
     * 弹出关门提示
     *
     * @param seconds 超时时间
     */
    private void showCloseDoorDialog(long seconds) {
        // isExist blocks a second dialog while one is open. It is reset only in confirm, so after
        // a cancel, later calls return here without showing anything. seconds is passed to the
        // dialog as the timeout.
        if (isExist) {
            return;
        }
        isExist = true;
        DialogUtil.showOverTimeCloseDoorDialog(WsMainNewActivity.this, seconds, new DialogUtil.DialogListener() {
            @Override
            public void confirm() {
                isExist = false;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_overtime", true);
                // Sends appoint_id as text, the value last set by updateUserServiceListState, or
                // "0" if no order has set it.
                bundle.putString("appoint_id",String.valueOf(appoint_id));
                intent.putExtras(bundle);
                intent.setClass(WsMainNewActivity.this, ZXingScannerActivity.class);
                WsMainNewActivity.this.startActivity(intent);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 弹出订单支付提示
     */
    private void showPayDialog() {
        // Reuses one dialog. Confirming clears the payment and invoice flags on the application
        // object and opens the settlement screen with signOut payAmount.
        if (dialogPay == null) {
            dialogPay = new MyDialog((Activity) WsMainNewActivity.this, false);
        }
        dialogPay.setTitle(R.string.tip_text);
        dialogPay.setMessage(R.string.tip_content_ws_pay);
        dialogPay.setCancelButton(R.string.gre_cancel);
        dialogPay.setSubmitButton(R.string.confirm_ws_pay);
        dialogPay.setOk(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //传递数据到订单页面
                MyApplication.getInstance().isPayed = false;
                MyApplication.getInstance().isInvoiced = false;
                Bundle bundle = new Bundle();
                bundle.putString("signOut","payAmount");
                showActivity(WsMainNewActivity.this, SettleAccountActivity.class, bundle);
                dialogPay.dismiss();
            }
        });
        dialogPay.setCancel(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogPay.isShow()) {
                    dialogPay.dismiss();
                }
            }
        });
        dialogPay.show();
    }

    /**
     * 设置默认选中pos的Item
     */
    private void setDefaultItem(int pos){
        // Writes pos directly into ViewPager's private mCurItem field by reflection, then notifies
        // the adapter and calls setCurrentItem. If the field cannot be found or set, the exception
        // is printed and only the last two calls take effect. This depends on the support
        // ViewPager keeping a field with that exact name.
        Class viewpager = null;
        try {
            viewpager=Class.forName("android.support.v4.view.ViewPager");
            Field item = viewpager.getDeclaredField("mCurItem");
            item.setAccessible(true);
            item.setInt(viewPager,pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(pos);
    }
}
