/*
 * Runs a three-tab home screen. A TabLayout swaps fragments from FragmentUtil, and every tab
 * except 0 is gated on the user stored in MyApplication and on that user's role type. onCreate
 * sets up a see-through status bar, starts an update check, builds the tabs and fires account
 * requests. Those requests write their results to SharedPreference and to the static appoint_id
 * and appointState. The update check can open a dialog that downloads an APK and installs it only
 * if its package name and signatures match this app. selectedTabPosition holds the last allowed
 * tab, which refused selections snap back to.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.ZXingScannerActivity;
import com.zenmeno.share.maintenance.activity.home.dialog.UniDeviceDialog;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.LoginBean;
import com.zenmeno.share.maintenance.bean.ServiceInfoBean;
import com.zenmeno.share.maintenance.bean.ServiceOrderBean;
import com.zenmeno.share.maintenance.bean.UpdateInfo;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.UserInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.db.MyDBHelper;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.activity.PartnerActivity;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.utils.DiagnoseUtils;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.FragmentUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.LocationUtil;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainMapActivity extends BaseActivity implements View.OnClickListener, LocationUtil.LocationCallBack, InfoWindow.OnInfoWindowClickListener {
    /**
     * Column order matters: updateDb reads cursor values by index (0 userId, 1 mobile, 3 nickName,
     * 4 headerImg), so reordering this array changes which value each index returns.
     */
    private final String[] USERS_COLUMNS = {"userId", "mobile", "password", "nickName", "headerImg"};
    public TabLayout mTabLayout;
    private final String TABLE_NAME = "users";
    private List<ServiceOrderBean> userServiceList;
    /**
     * Set by checkUpdate to the APK destination before the update dialog opens. It is read again
     * when downloading and installing, and stays empty when no update was offered.
     */
    private String saveFilePath = "";
    private boolean mIsFirst = true;
    /**
     * tabs and tabIcons are parallel arrays. Index i is also the position of the tab in mTabLayout
     * and of its fragment in fragmentList, so all three must keep the same order and length.
     */
    private final String[] tabs = new String[]{"找工位", "共享工位", "我的"};
    private final int[] tabIcons = new int[]{R.drawable.selector_tab_home, R.drawable.selector_tab_station, R.drawable.selector_tab_me};
    /**
     * Static so other screens can read it. It is set by updateUserServiceListState from the last
     * order in state 2 or 3, and read by showCloseDoorDialog.
     */
    public static int appoint_id;
    private UserInfo userInfo;
    private UpdateInfo updateInfo;
    private Dialog dialog;
    private TextView tv_percentage_update_dialog, tv_message_update_dialog;
    private ProgressBar pb_update_dialog;
    private Button btn_cancel_update_dialog, btn_download_update_install;
    private LinearLayout ll_download, install_area;
    private RelativeLayout rl_progress;
    private ArrayList<Marker> mMarkList;
    private Marker lastClickMarker;

    private ArrayList<ViewGroup> mViewList;
    /**
     * Filled in initDatas in tab order; showFragment is always handed an entry of this list by
     * position.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * The fragment now visible in R.id.container; showFragment hides it before showing the next
     * one. It is null until the first fragment is added.
     */
    private Fragment currentFragment = null;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast. Starting at 0
     * makes the first press always land in the toast branch.
     */
    private long firstTime = 0;
    /**
     * Set while the overtime close-door dialog is open and cleared in its confirm callback, so
     * repeated calls do not stack dialogs.
     */
    private boolean isExist;
    private MyDialog dialogPay;
    /**
     * Last tab that passed the login and role checks. Refused selections, dialog cancels and
     * failed role changes reselect this position.
     */
    private int selectedTabPosition = 0;
    private UnitAllBean.UnitBean mUniBean;
    private UniDeviceDialog mUniDeviceDialog;
    /**
     * Parsed from the getUserAppointStatus response. If parsing throws, the earlier value is kept.
     */
    public static UserAppointStateBean appointState;
    /**
     * Launches with no extras, so the extras branch in onResume finds no bundle for such launches.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainMapActivity.class);
        context.startActivity(intent);
    }


    /**
     * Steps run in a fixed order: layout and status bar first, then the update check, then the tab
     * bar, its listener and finally the tabs and data requests.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // translucentStatusBar(false) lets the layout extend under the status bar. The light-bar
        // call then gives tab 0 its dark status icons.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        translucentStatusBar(this, false);
        setAndroidNativeLightStatusBar(this, true);

        mViewList = new ArrayList<>();
        mMarkList = new ArrayList<>();
        initView();
        checkUpdate();
        // mTabLayout must be set here because initEvent and initDatas both use it, and onResume
        // reads it later.
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The listener has to be attached before initDatas adds tabs. TabLayout selects the first
        // tab added, which fires onTabSelected for position 0 and so shows the first fragment.
        initEvent();
        initDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stored userId means a saved session, so the profile is refreshed each time the
        // activity starts.
        if (!TextUtils.isEmpty(SharedPreference.getInstance().getString(this, "userId", ""))) {
            getUserInfo();
        }else {
            // With no stored userId, a user left on tab 1 or 2 is sent back to tab 0. Selecting it
            // runs the listener, which records position 0 and shows that fragment.
            if (mTabLayout!=null&&selectedTabPosition!=0){
                mTabLayout.getTabAt(0).select();
                showFragment(fragmentList.get(0));
            }
        }
    }

    private void initDatas() {
        // Deposit, service list and appointment requests need a user id and skip themselves after
        // an explicit logout.
        if (!SharedPreference.getInstance().getBoolean(this, "isLogout", false) && !TextUtils.isEmpty(MyApplication.USER_ID)) {
            getTechnicianDepositInfo();
            getUserServiceList();
            getUserAppointState();
        }

        // Restores the user from the raw login response that getUserInfo saved earlier, so the tab
        // checks can see a user before any new request returns.
        String loginBeanJson = SharedPreference.getInstance().getString(context, "login_bean", "");
        if (!TextUtils.isEmpty(loginBeanJson)) {
            LoginBean loginBean = new Gson().fromJson(loginBeanJson, LoginBean.class);
            UserInfoBean user = loginBean.data;
            MyApplication.getInstance().setUser(user);
        }
        // Each fragment is added to fragmentList before its tab. When i is 0, the addTab call
        // already triggers the listener, which then finds fragmentList.get(0).
        for (int i = 0; i < tabs.length; i++) {
            fragmentList.add(FragmentUtil.getInstance().getFragment(i));
            mTabLayout.addTab(mTabLayout.newTab().setText(tabs[i]).setIcon(tabIcons[i]));
        }
    }

    private void initEvent() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is open to everyone. Other tabs need a logged-in user. When a tab is
                // refused, the last allowed tab (selectedTabPosition) is reselected, which calls
                // this listener again for that tab and sets its status bar; the refused tab then
                // returns without touching it.
                try {
                    if (tab.getPosition() != 0) {
                        if (MyApplication.getInstance().getUser_2() == null) {
                            // Reselecting the previous tab runs this listener for it. That call
                            // shows its fragment and sets its status bar before the login screen
                            // opens.
                            mTabLayout.getTabAt(selectedTabPosition).select();
                            gotoLogin();
                            return;
                        } else {
                            UserInfoBean userInfoBean = MyApplication.getInstance().getUser_2();
                            String roleType = userInfoBean.roleType;
                            // Tab 1 opens directly only when roleType is exactly "2"; tab 2 opens
                            // for any non-empty roleType.
                            if (1 == tab.getPosition() && !TextUtils.isEmpty(roleType) && "2".equals(roleType)) {
                                showFragment(fragmentList.get(tab.getPosition()));
                                selectedTabPosition = mTabLayout.getSelectedTabPosition();
                            } else if (2 == tab.getPosition() && !TextUtils.isEmpty(roleType)) {
                                showFragment(fragmentList.get(tab.getPosition()));
                                selectedTabPosition = mTabLayout.getSelectedTabPosition();
                            } else if (2 == tab.getPosition() && TextUtils.isEmpty(roleType)) {
                                mTabLayout.getTabAt(selectedTabPosition).select();
                                SelectRolesActivity.jumpStartActivity(MainMapActivity.this, "选择身份");
                                return;
                            } else {
                                ArrayList<UserInfoBean.CurrentRoles> list = userInfoBean.currentRoles;
                                String roleId = SharedPreference.getInstance().getString(context, "partner_role_Id", "");
                                boolean isPartner = false;
                                if (list != null && list.size() >= 0) {
                                    for (UserInfoBean.CurrentRoles currentRoles : list) {
                                        if ("2".equals(currentRoles.roleType)) {
                                            isPartner = true;
                                        }
                                    }
                                    showDialog(roleId, isPartner);
                                } else {
                                    showDialog(roleId, isPartner);
                                }

                            }
                        }
                    } else {
                        selectedTabPosition = mTabLayout.getSelectedTabPosition();
                        showFragment(fragmentList.get(tab.getPosition()));
                    }
                    // Only the refused paths return early, so any tab that was shown or is waiting
                    // on the partner dialog gets its status bar style here. Tab 2 uses light
                    // icons, the others dark.
                    if (tab.getPosition() == 2) {
                        setAndroidNativeLightStatusBar(MainMapActivity.this, false);

                    } else {
                        setAndroidNativeLightStatusBar(MainMapActivity.this, true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTabSelected: " + e.getMessage());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void gotoLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }



    /**
     * Each fragment is added to the container once and afterwards only hidden or shown, so its
     * view and state survive tab switches. The already-added branch relies on currentFragment
     * having been set by an earlier call.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!fragment.isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.container, fragment);
            } else {
                transaction.hide(currentFragment).add(R.id.container, fragment);
            }
        } else {
            // When fragment is already currentFragment, this hides and shows the same fragment in
            // one transaction, so it stays visible.
            transaction.hide(currentFragment).show(fragment);
        }
        // Updated before commit runs, so the next call hides this fragment even if the transaction
        // has not executed yet.
        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    public void onLocation(BDLocation location) {
        // The coordinates are stored in static fields of MyApplication, where other code can read
        // the last known location.
        MyApplication.latitude = location.getLatitude();
        MyApplication.longitude = location.getLongitude();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The status bar style is reapplied on every resume to match the selected tab, using the
        // same rule as onTabSelected.
        if (mTabLayout.getSelectedTabPosition() == 2) {
            setAndroidNativeLightStatusBar(this, false);
        } else {
            setAndroidNativeLightStatusBar(this, true);
        }
        // Until getUserInfo saves "user_id" as true, each resume copies userId and token from the
        // launch extras into MyApplication. It creates a user object first if none exists.
        if (!SharedPreference.getInstance().getBoolean(this, "user_id", false)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (MyApplication.user == null) {
                    MyApplication.user = new UserInfoBean();
                }
                MyApplication.user.setUser_id(bundle.getString("userId"));
                MyApplication.USER_ID = bundle.getString("userId");
                MyApplication.token = bundle.getString("token");
                SharedPreference.getInstance().saveBoolean(this, "user_id", false);
            }
        }
        GoloActivityManager.create().selectAllActivityStack();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {

    }

    public void toMapFragment(View view) {

    }

    public void toOtherFragment(View view) {

    }

    private void initView() {

    }

    private void updateUseState() {
    }

    @Override
    public void onInfoWindowClick() {
    }

    private void getUserAppointState() {
        Map<String, String> params = new HashMap<>();
        // Reads MyApplication.user directly, while getTechnicianDepositInfo returns early when it
        // is null.
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(MainMapActivity.this, "repair/appointment_work_shop/getUserAppointStatus", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    appointState = gson.fromJson(response, UserAppointStateBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after parsing whether or not it succeeded. Network errors are ignored
                    // and leave appointState unchanged.
                    updateUseState();
                }
            }

            @Override
            public void myOnError(String error) {


            }
        });
    }


    /**
     * 维修工是否已支付保证金
     */
    private void getTechnicianDepositInfo() {
        Map<String, String> params = new HashMap<>();
        MyApplication.getInstance();
        // Without a user there is no id to send, so no request is made.
        if (MyApplication.user == null) return;
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/qry_deposit_state", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsObj = new JSONObject(response);
                    // Only code "0" is handled. The state and amount are read before any save, so
                    // a missing key throws into the catch and nothing is written.
                    if ("0".equals(jsObj.getString("code"))) {
                        JSONObject object = jsObj.getJSONObject("data");
                        int state = object.getInt("state");
                        double depositAmount = object.getDouble("depositAmount");
                        // Mapping: state 1 saves deposit_state 1 and is_payment_deposit true, and
                        // state 0 saves 0 and false. State 2 saves deposit_state 2 and leaves
                        // is_payment_deposit as it was. Any other state changes neither key.
                        if (1 == state) {
                            SharedPreference.getInstance().saveInt(MainMapActivity.this, "deposit_state", 1);
                            SharedPreference.getInstance().saveBoolean(MainMapActivity.this, "is_payment_deposit", true);
                        } else if (state == 0) {
                            SharedPreference.getInstance().saveInt(MainMapActivity.this, "deposit_state", 0);
                            SharedPreference.getInstance().saveBoolean(MainMapActivity.this, "is_payment_deposit", false);
                        } else if (2==state){
                            SharedPreference.getInstance().saveInt(MainMapActivity.this, "deposit_state", 2);
                        }
                        // Saved for every handled state as the text of a double, so an amount of
                        // 200 is stored as "200.0".
                        SharedPreference.getInstance().saveString(MainMapActivity.this, "deposit_amount", String.valueOf(depositAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Toast.makeText(MainMapActivity.this, getResources().getString(R.string.net_request_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // The stored id is sent both as the mechanicCode parameter and at the end of the request
        // path.
        params.put("mechanicCode", SharedPreference.getInstance().getString(context, "userId", ""));
        HttpRequest.post(this, "repair/appUser/getUserInfo/" + SharedPreference.getInstance().getString(this, "userId", ""), params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    LoginBean mLoginBean = gson.fromJson(response, LoginBean.class);
                    // Code 0 replaces the session user and rewrites the login flags. Code 1 shows
                    // busi_msg, and any other code shows msg.
                    if (mLoginBean.getCode() == 0) {
                        UserInfoBean user = mLoginBean.data;
                        MyApplication.getInstance().setUser(user);
                        ArrayList<UserInfoBean.CurrentRoles> list = user.currentRoles;
                        // Stored true only when is_agree_clause equals 1; any other value stores
                        // false.
                        SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", 1 == user.is_agree_clause);
                        SharedPreference.getInstance().saveBoolean(context, "isLogout", false);
                        SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", true);
                        SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                        SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                        SharedPreference.getInstance().saveString(context, "userId", user.getUser_id());
                        // Setting this to true stops onResume from copying ids out of the launch
                        // extras.
                        SharedPreference.getInstance().saveBoolean(context, "user_id", true);
                        // The raw response is what initDatas parses back into a LoginBean the next
                        // time the activity is created.
                        SharedPreference.getInstance().saveString(context, "login_bean", response);
                    } else if (1 == mLoginBean.getCode()) {
                        showToast(mLoginBean.busi_msg);
                    } else {
                        showToast(mLoginBean.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e(TAG, "myOnError: GET_USER_INFO" + error);
            }
        });
    }

    /**
     * 获取服务列表
     */
    private void getUserServiceList() {
        // Cleared before each request so a failed, empty or non-zero-code response leaves null and
        // the follow-up step is skipped.
        userServiceList = null;
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.USER_ID);
        HttpRequest.post(this, "repair/appointment_work_shop/getUserServiceListInfo", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ServiceInfoBean serviceInfoBean = gson.fromJson(response, ServiceInfoBean.class);
                    if (serviceInfoBean.code == 0) {
                        if (serviceInfoBean.data != null && serviceInfoBean.data.size() > 0) {
                            userServiceList = serviceInfoBean.data;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // updateUserServiceListState runs only when the response had code 0 and at least
                // one order.
                if (userServiceList != null) {
                    updateUserServiceListState();
                }
            }

            @Override
            public void myOnError(String error) {
            }
        });
    }


    /**
     * app检查更新
     */
    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "0");
        params.put("ver", MyApplication.getInstance().APP_VERSION);
        // The MD5 sign is computed over a fixed parameter string and sent as the sign parameter of
        // the URL. The values inside that string must change together with the URL parameters.
        String sign = MD5Utils.getMD5("action=vision_service.latest&ver=" + MyApplication.getInstance().APP_VERSION + "&user_id=0&vision_no=" + MyApplication.getInstance().APP_VERSION + "&lan=zh&is_test=" + APPConfig.APP_VERSION_UPDATE + "&language=zh&app_id" + BaseAppConfig.APP_ID);
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "?action=vision_service.latest&ver=" + MyApplication.getInstance().APP_VERSION + "&user_id=0&vision_no=" + MyApplication.getInstance().APP_VERSION + "&sign=" + sign + "&lan=zh&language=zh&is_test=" + APPConfig.APP_VERSION_UPDATE + "&app_id=" + BaseAppConfig.APP_ID;
        HttpRequest.postCommon(this, url, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The data value is turned into text and must be longer than 2 characters. An
                    // empty "{}" or "[]" has length 2 and means no update.
                    if (obj.getString("code").equals("0") && obj.get("data").toString().length() > 2) {
                        Gson gson = new Gson();
                        updateInfo = gson.fromJson(response, UpdateInfo.class);
                        if ("0".equals(updateInfo.getCode())) {
                            if (updateInfo.getData() != null) {
                                // The APK is saved under external storage, using the file name
                                // taken from the download URL.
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

    public Uri getIntentFromH5() {
        // Returns the data URI the activity was launched with, or null when there is no intent or
        // no data.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            Log.e("123", "uri=" + uri);
            return uri;
        } else {
            return null;
        }
    }

    // 缓存数据库
    private void updateDb() {
        // Keeps one cached row per user in the users table, keyed by the current user id.
        MyDBHelper myDbHelper = new MyDBHelper(this);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, USERS_COLUMNS, "userId = ?", new String[]{MyApplication.getInstance().getUserId_2()}, null, null, null);
        // A matching row is overwritten with the saved login name and password plus the user's
        // nick name and avatar URL. Otherwise a new row is inserted with an empty password and
        // nick name.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.move(i);
                    String userId = cursor.getString(0);
                    String mobile = cursor.getString(1);
                    String nickName = cursor.getString(3);
                    String headerImg = cursor.getString(4);
                    if (userId.equals(MyApplication.getInstance().getUserId_2())) {
                        ContentValues values = new ContentValues();
                        values.put("mobile", SharedPreference.getInstance().getString(MainMapActivity.this, "loginName", ""));
                        values.put("password", SharedPreference.getInstance().getString(MainMapActivity.this, "loginPassword", ""));
                        values.put("nickName", MyApplication.getInstance().getUser_2().getNick_name());
                        values.put("headerImg", MyApplication.getInstance().getUser_2().getUrl());
                        db.update(TABLE_NAME, values, "userId=?", new String[]{MyApplication.getInstance().getUserId_2()});
                        break;
                    }
                }
            }
        } else {
            String userId = MyApplication.getInstance().getUserId_2();
            String mobile = SharedPreference.getInstance().getString(MainMapActivity.this, "loginName", "");
            String password = "";
            String nickname = "";
            String headerImg = MyApplication.getInstance().getUser_2().getUrl();
            db.execSQL("insert into users(userId,mobile,password,nickName,headerImg) values (?,?,?,?,?)", new Object[]{userId, mobile, password, nickname, headerImg});
        }
        // The database is closed after the update or insert.
        if (db != null) {
            db.close();
        }
    }


    /**
     * 更新app提示弹窗
     */
    private void showUpdateDialog() {
        // The dialog's views are stored in fields because clickListener and the download listener
        // update them later.
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        TextView tv_update_msg = (TextView) view.findViewById(R.id.tv_update_msg);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_update = (Button) view.findViewById(R.id.btn_update);
        ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
        tv_message_update_dialog = (TextView) view.findViewById(R.id.tv_message_update_dialog);
        rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
        pb_update_dialog = (ProgressBar) view.findViewById(R.id.pb_update_dialog);
        tv_percentage_update_dialog = (TextView) view.findViewById(R.id.tv_percentage_update_dialog);
        install_area = (LinearLayout) view.findViewById(R.id.install_area);
        btn_cancel_update_dialog = (Button) view.findViewById(R.id.btn_cancel_update_dialog);
        btn_download_update_install = (Button) view.findViewById(R.id.btn_download_update_install);
        tv_update_msg.setText(getString(R.string.update_one) + updateInfo.getData().getVision_no() + "\n" + getString(R.string.update_two) + "\n" + updateInfo.getData().getRemark());
        // is_force "1" hides the cancel button for a forced update and "0" shows it. Any other
        // value keeps the layout default.
        if (updateInfo.getData().getIs_force().equals("1")) {//强制更新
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
        // Width is 9/10 of the screen width in integer pixels, so a 1080-pixel screen gives 972.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 9 / 10;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // The dialog cannot be cancelled, so only its buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDialog(String roleId, boolean isPartner) {
        // This local dialog is separate from the update dialog field, so showing it does not
        // replace the dialog that clickListener dismisses.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.partner_dialog, null);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who already holds roleType "2" switches role through changeRole, which
                // handles the tab. Anyone else is sent back to the last allowed tab and on to the
                // partner screen with the role id.
                if (isPartner) {
                    changeRole(roleId);
                } else {
                    mTabLayout.getTabAt(selectedTabPosition).select();
                    Intent intent = new Intent(context, PartnerActivity.class);
                    intent.putExtra("ROLE_ID", roleId);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        // Cancelling reselects the last allowed tab, whose listener call shows its fragment again.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabLayout.getTabAt(selectedTabPosition).select();
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 9 / 10;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * One listener serves the four buttons of the update dialog and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel://取消更新
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_update://下载应用
                    // Downloading needs mounted external storage because saveFilePath points
                    // there. Otherwise only a toast is shown.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        tv_message_update_dialog.setText(R.string.downloading_app);
                        rl_progress.setVisibility(View.VISIBLE);
                        install_area.setVisibility(View.VISIBLE);
                        // During a forced update the cancel-download button stays hidden, so the
                        // dialog can only close through install.
                        if (updateInfo.getData().getIs_force().equals("1")) {
                            btn_cancel_update_dialog.setVisibility(View.GONE);
                        } else if (updateInfo.getData().getIs_force().equals("0")) {
                            btn_cancel_update_dialog.setVisibility(View.VISIBLE);
                        }
                        // The prompt row is hidden and the progress and install area is shown
                        // before the download starts.
                        ll_download.setVisibility(View.GONE);
                        downloadFile(updateInfo.getData().getUrl(), saveFilePath);
                    } else {
                        showToast(getResources().getString(R.string.no_sd_error));
                    }
                    break;
                case R.id.btn_cancel_update_dialog://下载应用中点击取消下载对话框消失
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.btn_download_update_install://下载完成后提示安装
                    // Installs only when checkUpdate set a save path, then closes the dialog.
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
     * 下载APP文件
     */
    private void downloadFile(String downloadUrl, String savePath) {
        // The downloader is set up with this context before getImpl creates the task.
        // setForceReDownload makes any file already at savePath be replaced instead of reused.
        FileDownloader.setup(this);
        FileDownloader.getImpl().create(downloadUrl).setPath(savePath).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Float division gives a whole percent: 512 of 2048 bytes gives 0.25 times 100,
                // which is 25. A totalBytes of 0 yields infinity or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0.
                int progress = (int) ((float) soFarBytes / totalBytes * 100);
                pb_update_dialog.setProgress(progress);
                tv_percentage_update_dialog.setText(progress + "%");
                // Install stays disabled while bytes arrive and is enabled only in completed, so
                // install cannot run on a partial file.
                btn_download_update_install.setEnabled(false);//下载过程安装按钮不可点
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                showToast(getResources().getString(R.string.app_save_sd));
                tv_message_update_dialog.setText(R.string.app_update_finish);
                tv_percentage_update_dialog.setText("100%");
                pb_update_dialog.setProgress(100);
                btn_download_update_install.setEnabled(true);//下载完成后安装按钮可点
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed download only shows a toast; the install button stays disabled.
                showToast(getResources().getString(R.string.download_error));
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }

    /**
     * 安装软件
     */
    private void install(String file) {
        try {
            File apkfile = new File(file);
            // The file is installed only when its package name and signatures match this app;
            // otherwise the download error toast is shown.
            if (!hasSameSignatures(apkfile.getPath())) {
                showToast(getResources().getString(R.string.download_error));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On N and later, a FileProvider content URI is used instead of a file URI. This
            // setFlags call replaces the earlier flags with the read and write grant flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(MainMapActivity.this, "com.zenmeno.share.maintenance.fileprovider", apkfile), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验安装包与当前应用的包名及签名一致
     */
    private boolean hasSameSignatures(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns false when the archive cannot be parsed or has no signatures, when the
            // installed app reports none, or when the package names differ.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Comparing as sets ignores order but requires every signer to appear on both sides.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateUserServiceListState() {
        // Every order is checked. Later matches overwrite appoint_id and "appointid": with orders
        // in state 2 (id 5) and then state 3 (id 7), the pay dialog opens once and both end up at
        // 7.
        if (null != userServiceList && 0 != userServiceList.size()) {
            for (ServiceOrderBean serviceOrderBean : userServiceList) {
                if (serviceOrderBean.state == 2) {
                    appoint_id = serviceOrderBean.wsAppointId;
                    SharedPreference.getInstance().saveString(this, "appointid", String.valueOf(serviceOrderBean.wsAppointId));
                    showPayDialog();
                } else if (serviceOrderBean.state == 3) {
                    appoint_id = serviceOrderBean.wsAppointId;
                    SharedPreference.getInstance().saveString(this, "appointid", String.valueOf(serviceOrderBean.wsAppointId));
                }
            }
        }
    }

    private void showPayDialog() {
        // A single MyDialog instance is reused. Its texts and listeners are set again on every
        // call.
        if (dialogPay == null) {
            dialogPay = new MyDialog(MainMapActivity.this, false);
        }
        dialogPay.setTitle(R.string.tip_text);
        dialogPay.setMessage(R.string.tip_content_ws_pay);
        dialogPay.setCancelButton(R.string.gre_cancel);
        dialogPay.setSubmitButton(R.string.confirm_ws_pay);
        dialogPay.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转结算页面
                MyApplication.getInstance().isPayed = false;
                MyApplication.getInstance().isInvoiced = false;
                // Before opening the settlement screen, the payment and invoice flags in
                // MyApplication are reset and signOut is passed as "payAmount".
                Bundle bundle = new Bundle();
                bundle.putString("signOut", "payAmount");
                showActivity(MainMapActivity.this, SettleAccountActivity.class, bundle);
                dialogPay.dismiss();
            }
        });
        dialogPay.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPay.isShow()) {
                    dialogPay.dismiss();
                }
            }
        });
        dialogPay.show();
    }

    private void showCloseDoorDialog(long orderTime) {
        // Returns at once while an earlier close-door dialog is still open.
        if (isExist) return;
        isExist = true;
        DialogUtil.showOverTimeCloseDoorDialog(this, orderTime, new DialogUtil.DialogListener() {
            @Override
            public void confirm() {
                isExist = false;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The scanner gets is_overtime true and the current static appoint_id as text.
                bundle.putBoolean("is_overtime", true);
                bundle.putString("appoint_id", String.valueOf(appoint_id));
                intent.putExtras(bundle);
                intent.setClass(MainMapActivity.this, ZXingScannerActivity.class);
                startActivity(intent);
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace: with firstTime 0, a press at time 10000 differs by more than 2000, so the toast
        // shows, firstTime becomes 10000 and the key is consumed. A press at 11500 differs by
        // 1500, so the activity finishes and the event still goes to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, R.string.again_exit, Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                // 更新firstTime
                return true;
            } else {
                // 两次按键小于2秒时，退出应用
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换状态栏图标样式
     *
     * @param activity
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean isStyle1) {
        // Each call replaces the whole set of UI visibility flags, so only the flags named here
        // stay in effect.
        View decor = activity.getWindow().getDecorView();
        // true adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons. false leaves it out for light
        // icons but keeps the full-screen layout flags.
        if (isStyle1) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 透明状态栏
     *
     * @param activity activity
     * @param isStyle1 true则清除系统UI标志,
     *                 false则布局延伸到状态栏下
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void translucentStatusBar(Activity activity, boolean isStyle1) {
        // Called after setContentView, since it changes the first child of the content view.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // true clears every system UI flag. false lets the layout run under a transparent status
        // bar.
        if (isStyle1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(0);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Turning off fitsSystemWindows on the root child and asking for insets again lets content
        // draw under the status bar rather than being padded below it.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * On success this stores the new user and moves to tab 1. On a refusal or a network error it
     * returns to the last allowed tab.
     */
    private void changeRole(String roleId) {
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.getInstance().getUserId_2());
        params.put("roleId", roleId);
        HttpRequest.post(MainMapActivity.this, "repair/appUser/changeRole", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    LoginBean mLoginBean = gson.fromJson(response, LoginBean.class);
                    if (mLoginBean.getCode() == 0) {
                        UserInfoBean user = mLoginBean.data;
                        MyApplication.getInstance().setUser(user);
                        // Tab 1 is still selected, since this path skipped the snap-back. select()
                        // therefore only fires the empty onTabReselected, and the fragment and
                        // selectedTabPosition must be set by hand.
                        mTabLayout.getTabAt(1).select();
                        showFragment(fragmentList.get(1));
                        selectedTabPosition=1;
                    } else if (1 == mLoginBean.getCode()) {
                        showToast(mLoginBean.busi_msg);
                        // Reselecting the last allowed tab runs onTabSelected for it, which shows
                        // that fragment and its status bar again.
                        mTabLayout.getTabAt(selectedTabPosition).select();
                    } else {
                        showToast(mLoginBean.msg);
                        mTabLayout.getTabAt(selectedTabPosition).select();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mTabLayout.getTabAt(selectedTabPosition).select();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
                mTabLayout.getTabAt(selectedTabPosition).select();
            }
        });
    }

}
