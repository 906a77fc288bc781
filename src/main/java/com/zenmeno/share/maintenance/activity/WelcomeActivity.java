/*
 * Shows a launch screen that, once runtime permissions are settled and two seconds have passed,
 * tries to sign the user in again from stored preferences and then opens MainMapActivity. onCreate
 * reads the stored login name and password and calls requestPermissions. When the permission flow
 * completes, or at once below Marshmallow, a delayed Timer message is posted and the device token
 * is read. handlerTime then picks password login, loginByWeChat or gotoLogin from stored flags.
 * Each login path posts to the server, keeps the user in MyApplication and updates the flags, and
 * every login outcome ends by starting MainMapActivity and finishing this activity.
 */
package com.zenmeno.share.maintenance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.NetworkConnected;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";
    /**
     * Both are filled from preferences in onCreate and default to empty strings when nothing is
     * stored; the handler passes them to login only when the mobile auto-login flag is set.
     */
    private String loginName = "";
    private String loginPassword = "";
    /**
     * Sent as device_token by both login requests. getIMEI runs right after the delayed message is
     * posted, so this is set well before the message is handled two seconds later.
     */
    private String imei;


    /**
     * The what-code of the delayed message that starts the auto-login decision; the handler does
     * nothing for any other code.
     */
    private final int Timer = 100;

    @SuppressLint("HandlerLeak")
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Timer) {

                boolean isAutoLogin = SharedPreference.getInstance().getBoolean(WelcomeActivity.this, "isAutoLogin", false);
                if (isAutoLogin) {
                    boolean isMobileLogin = SharedPreference.getInstance().getBoolean(context, "isMobileLogin", false);
                    if (isMobileLogin) {
                        login(loginName, loginPassword);
                    } else {
                        boolean isWeiXinLogin = SharedPreference.getInstance().getBoolean(context, "isWeiXinLogin", false);
                        if (isWeiXinLogin) {
                            // Both values default to empty strings when absent. They are still
                            // sent, and the server's answer decides the outcome.
                            String openID = SharedPreference.getInstance().getString(context, "isWeiXinOpenId", "");
                            String accessToken = SharedPreference.getInstance().getString(context, "isWeiXinAccessToken", "");
                            // The type argument is fixed at "1" on this path.
                            loginByWeChat(openID, "1", accessToken);
                        } else {
                            gotoLogin();
                        }
                    }

                } else {
                    gotoLogin();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // setStatusBarColor needs API 21. The layout flags let the welcome layout draw under the
        // now transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        LanguageUtils.getlanguage().equals("zh-cn");

        // Returning here also skips requestPermissions, so no delayed message is posted and no
        // login is attempted.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //如果界面是被带到前台启动的，则直接finish
            finish();
            return;
        }

        // Resets the stored searchWsKeyword to an empty string on each launch that reaches this
        // point.
        SharedPreference.getInstance().saveString(context, "searchWsKeyword", "");
        loginName = SharedPreference.getInstance().getString(WelcomeActivity.this, "loginName", "");
        loginPassword = SharedPreference.getInstance().getString(WelcomeActivity.this, "loginPassword", "");

        // 跳转
        requestPermissions();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a queued Timer message from starting a login or another
        // activity after this one is destroyed.
        if (handlerTime != null) {
            handlerTime.removeCallbacksAndMessages(null);
            handlerTime = null;
        }
    }

    private void login(String loginName, final String loginPassWd) {

        // When offline, no request is made and the user goes straight on through gotoLogin.
        if (!NetworkConnected.isNetworkConnected(context)) {
            gotoLogin();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("device_token", imei);
        params.put("login_key", loginName);
        params.put("password", loginPassWd);
        HttpRequest.post(this, "repair/user/login", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String s) {
                Log.i(TAG, "myResponse: " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("code");
                    // Only code "0" counts as success. getString and getJSONObject throw when a
                    // key is missing, and the catch below handles that.
                    if ("0".equals(result)) {

                        JSONObject json = object.getJSONObject("data");
                        UserInfoBean user = new UserInfoBean();
                        user.setUser_id(json.getString("user_id"));
                        Log.d(TAG, "myResponse: " + user.getUser_id());
                        user.setUser_name(json.getString("user_name"));
                        user.setNick_name(json.getString("nick_name"));
                        user.setSex(json.getString("sex"));
                        user.setMobile(json.getString("mobile"));
                        user.setEmail(json.getString("email"));
                        user.setStatus(json.getString("status"));
                        Log.d(TAG, "myResponse: " + user.toString());

                        MyApplication.getInstance().setUser(user);

                        // Any value other than 1 stores false, so the stored flag always mirrors
                        // the latest server answer.
                        int is_agree_clause = json.getInt("is_agree_clause");
                        if (is_agree_clause == 1) {
                            SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", true);
                        } else {
                            SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", false);

                        }
                        // Marks the session as active and saves the credentials that were just
                        // sent, so the next launch can repeat this request through the handler.
                        SharedPreference.getInstance().saveBoolean(context, "isLogout", false);
                        SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", true);
                        SharedPreference.getInstance().saveString(context, "loginName", loginName);
                        SharedPreference.getInstance().saveString(context, "loginPassword", loginPassWd);
                        SharedPreference.getInstance().saveBoolean(context, "user_id", true);

                        Intent intent = new Intent(WelcomeActivity.this, MainMapActivity.class);
                        startActivity(intent);
                        finish();

                    } else if ("1".equals(object.getString("code"))) {

                        // Code "1" and any other non-zero code are handled identically: the
                        // server's busi_msg is shown, then gotoLogin runs.
                        showToast(object.getString("busi_msg"));
                        gotoLogin();
                    } else {
                        showToast(object.getString("busi_msg"));
                        gotoLogin();
                    }

                } catch (Exception e) {
                    // A non-JSON body, a missing field or a non-integer is_agree_clause ends up
                    // here. The user moves on through gotoLogin without a toast.
                    Log.e(TAG, "myResponse: " + e);
                    e.printStackTrace();
                    gotoLogin();
                }
            }

            @Override
            public void myOnError(String s) {
                // Transport-level failures show a generic network error string instead of a server
                // message.
                Log.d(TAG, "myOnError: " + s);
                showToast(R.string.net_request_error);
                gotoLogin();
            }
        });

    }


    private void loginByWeChat(String openId, String type, String token) {

        if (!NetworkConnected.isNetworkConnected(context)) {
            gotoLogin();
            return;
        }

        // The flag is cleared before the request and set back to true only on success, so a failed
        // or interrupted attempt is not retried automatically on the next launch.
        SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);

        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("access_token", token);
        params.put("type", type);
        params.put("device_token", imei);
        HttpRequest.post(this, "repair/user/threeLogin", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("code");
                    if ("0".equals(result)) {
                        JSONObject json = object.getJSONObject("data");
                        UserInfoBean user = new UserInfoBean();
                        user.setUser_id(json.getString("user_id"));
                        // This path copies more fields than password login, including binding
                        // states and roles. Every one of them must be present in data, or the
                        // whole login falls to the catch.
                        user.setReg_zone(json.getString("reg_zone"));
                        user.setReg_source(json.getString("reg_source"));
                        user.setSet_face_time(json.getString("set_face_time"));
                        user.setUrl(json.getString("url"));
                        user.setStatus(json.getString("status"));
                        user.setSex(json.getString("sex"));
                        user.setNick_name(json.getString("nick_name"));
                        user.setMobile(json.getString("mobile"));
                        user.setEmail(json.getString("email"));
                        user.setUser_name(json.getString("user_name"));
                        user.setIs_bind_email(json.getString("is_bind_email"));
                        user.setIs_bind_mobile(json.getString("is_bind_mobile"));
                        user.setRoles(json.getString("roles"));
                        MyApplication.getInstance().setUser(user);

                        int is_agree_clause = json.getInt("is_agree_clause");
                        if (is_agree_clause == 1) {
                            SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", true);
                        } else {
                            SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", false);

                        }
                        // Restores the flag cleared above, so the next launch takes this path
                        // again. Unlike login, no credentials are saved here.
                        SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", true);
                        SharedPreference.getInstance().saveBoolean(context, "isLogout", false);
                        Intent intent = new Intent(context, MainMapActivity.class);
                        startActivity(intent);
                        finish();

                    } else if ("1".equals(object.getString("code"))) {

                        showToast(object.getString("busi_msg"));
                        gotoLogin();
                    } else {
                        showToast(object.getString("busi_msg"));
                        gotoLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    gotoLogin();
                }
            }

            @Override
            public void myOnError(String s) {
                showToast(R.string.net_request_error);
                gotoLogin();
            }
        });

    }

    /**
     * Every failure path ends here. Finishing keeps the welcome screen off the back stack.
     */
    private void gotoLogin() {
        Intent intent = new Intent(context, MainMapActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void requestPermissions() {
        // From Marshmallow on, permissions are requested at runtime. The grant and deny callbacks
        // only log, so the flow goes on whatever the user chooses.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(this)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> granted, boolean isAllGranted) {
                            Log.e("WelcomeActivity", "onPermissionGranted granted : " + granted.toString() + "\n isAllGranted : " + isAllGranted);
                        }

                        @Override
                        public void onPermissionDenied(List<String> denied, List<String> permanentDenied) {
                            Log.e("WelcomeActivity", "onPermissionDenied denied : " + denied.toString() + "\n permanentDenied : " + permanentDenied.toString());
                        }

                        @Override
                        public void onPermissionComplete() {
                            Log.e("WelcomeActivity", "onPermissionComplete ... ");
                            // The two-second timer starts only when the permission flow reports
                            // completion, so the login decision never runs while the permission
                            // dialogs are still open.
                            handlerTime.sendEmptyMessageDelayed(Timer, 2000);
                            getIMEI();
                        }
                    });
        } else {
            // Below Marshmallow, permissions are granted at install time, so the flag is stored as
            // true without asking.
            SharedPreference.getInstance().saveBoolean(context, "isGrantedPermission", true);
            handlerTime.sendEmptyMessageDelayed(Timer, 2000);
            getIMEI();
        }
    }

    private void getIMEI() {
        imei = SystemUtil.getIMEI(this);
        // When no identifier is returned, the current time in milliseconds is used as a decimal
        // string, so device_token is never empty or null in the login requests.
        if (TextUtils.isEmpty(imei)) imei = String.valueOf(System.currentTimeMillis());
        Log.e(TAG, "imei : " + imei);
    }

}
