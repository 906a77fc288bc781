/*
 * Signs a user in with a phone number and a verification code. onClick validates the number, and
 * for login also checks the code field and the privacy checkbox, then calls getVCodeNew to request
 * a code or loginNew to submit it. The privacy link opens a web page. A successful loginNew stores
 * the user through MyApplication.setUser, writes session flags to SharedPreference, opens role
 * selection and finishes with result 1001. login performs a password-based login with similar
 * result handling and stores the credentials.
 */
package com.zenmeno.share.maintenance.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.LoginBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.TimerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSendVerificationCodeTv;
    private EditText mAccountNumberEt;
    private EditText mVerificationCodeEt;
    /**
     * loginNew is reached only while this box is checked. Requesting a code does not look at it.
     */
    private CheckBox checkbox;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_login).setOnClickListener(this);//登录
        findViewById(R.id.finish_iv).setOnClickListener(this);//关闭
        mSendVerificationCodeTv = findViewById(R.id.tv_send_verification_code);
        mSendVerificationCodeTv.setOnClickListener(this);//获取验证码
        mAccountNumberEt = findViewById(R.id.et_register_name);
        mVerificationCodeEt = findViewById(R.id.et_register_verification_code);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        checkbox = findViewById(R.id.checkBox);
    }


    @Override
    public void onClick(View v) {
        // The checks stop at the first failure: empty number, number rejected by checkTelNo, empty
        // code, then the unchecked checkbox. Only phone numbers pass here, because an email fails
        // checkTelNo, unlike on the recovery screen.
        if (v.getId() == R.id.btn_login) {
            // 登录
            String tel = mAccountNumberEt.getText().toString().trim();
            if (TextUtils.isEmpty(tel)) {
                showToast(R.string.the_phone_number_can_not_be_empty);
            } else if (!MyUtils.checkTelNo(tel)) {
                showToast(R.string.error_code_300027);
            } else if (TextUtils.isEmpty(mVerificationCodeEt.getText().toString().trim())) {
                showToast(R.string.verification_code_not_empty);
            } else {
                if (!checkbox.isChecked()) {
                    showToast("未勾选《隐私协议》");
                } else {
                    loginNew(tel, mVerificationCodeEt.getText().toString().trim());
                }
            }
        } else if (v.getId() == R.id.finish_iv) {
            finish();
        } else if (v.getId() == R.id.tv_send_verification_code) {
            // 获取验证码（新）
            String tel = mAccountNumberEt.getText().toString().trim();
            // Sending a code needs only a valid phone number. The code field and the checkbox are
            // not consulted.
            if (TextUtils.isEmpty(tel)) {
                showToast(R.string.the_phone_number_can_not_be_empty);
            } else if (!MyUtils.checkTelNo(tel)) {
                showToast(R.string.error_code_300027);
            } else {
                getVCodeNew(tel);
            }
        } else if (v.getId() == R.id.tv_privacy) {
            WebViewEntity entity = new WebViewEntity();
            // The URL is the HttpConstant.MAINU_TEST base with a fixed hash-route path appended.
            entity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/protection");
            entity.setTitle("隐私协议");
            GoloIntentManager.startWorkCommonWebView1(this, entity);
        }
    }

    /**
     * 获取验证码（新）
     */
    private void getVCodeNew(final String phone) {
        // This is the same send-code endpoint the recovery screen uses, sent without is_check.
        Map<String, String> params = new HashMap<>();
        params.put("req_info", phone);
        params.put("isres", "1");
        HttpRequest.post(this, "repair/user/sendCode", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success needs a "code" of "0" and data.is_send of "1". Code "1" and every
                    // other non-zero code both show busi_msg.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                        JSONObject data = jsonObject.getJSONObject("data");
                        if ("1".equals(data.getString("is_send"))) {
                            showToast(R.string.verification_code_sent_to_mailbox);
                            // The one-minute countdown (60000 ms in 1000 ms steps) starts only
                            // after the server confirms the send, so a failed send leaves the
                            // button tappable at once.
                            new TimerUtil(60000L, 1000L, mAccountNumberEt, mSendVerificationCodeTv, getString(R.string.send_verification_code), getString(R.string.send_verification_code)).start();
                        } else {
                            showToast(R.string.verification_code_send_failed);
                        }
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        showToast(jsonObject.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks code, data or is_send, throws and is
                    // only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * 登录请求(新)
     */
    private void loginNew(String tel, final String vCode) {
        Map<String, String> params = new HashMap<>();
        params.put("login_key", tel);
        params.put("verify_code", vCode);
        HttpRequest.post(this, "repair/appUser/loginByMobileVerifyCode", params,
                true, new MyStringCallback() {
                    @Override
                    public void myResponse(String response) {
                        try {
                            // Gson maps the whole reply onto LoginBean. Invalid JSON throws, and
                            // an empty body yields null so getCode throws. Both cases end in the
                            // catch with no toast.
                            LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                            if (bean.getCode() == 0) {
                                UserInfoBean user = bean.data;
                                MyApplication.getInstance();
                                MyApplication.setUser(user);
                                // Only is_agree_clause == 1 marks the disclaimer as signed, so 0
                                // or any other value stores false. The flags that follow record a
                                // phone-code login: isMobileLogin is true, isWeiXinLogin and
                                // isAutoLogin are false, and no password is kept.
                                SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", user.is_agree_clause==1);
                                SharedPreference.getInstance().saveBoolean(context, "isLogout", false);
                                SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", true);
                                SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                                SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                                SharedPreference.getInstance().saveString(context, "userId", user.getUser_id());
                                // "userId" holds the id string, while "user_id" is a separate
                                // boolean key set to true.
                                SharedPreference.getInstance().saveBoolean(context, "user_id", true);
                                // setResult must run before finish for the 1001 result to reach
                                // the caller. Role selection is started first, so it comes up as
                                // this screen closes.
                                SelectRolesActivity.jumpStartActivity(LoginActivity.this,"选择身份");
                                setResult(1001);
                                finish();
                            } else if (1 == bean.getCode()) {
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
                        showToast(R.string.net_request_error);
                    }
                });
    }


    /**
     * The name and password are written to preferences before the request is sent, so they stay
     * stored even if the request fails.
     */
    private void login(final String loginName, final String loginPassWd) {
        SharedPreference.getInstance().saveString(context, "loginName", loginName);
        SharedPreference.getInstance().saveString(context, "loginPassword", loginPassWd);

        Map<String, String> params = new HashMap<>();
        params.put("login_key", loginName);
        params.put("password", loginPassWd);
        HttpRequest.post(this, "repair/user/login", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "login myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The user is built field by field. getString throws on any missing key except
                    // unitId, which has its own catch, so one absent field sends the whole login
                    // to the outer catch with no toast.
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        UserInfoBean user = new UserInfoBean();
                        user.setUser_id(data.getString("user_id"));
                        Log.d(TAG, "myResponse: " + user.getUser_id());
                        user.setUser_name(data.getString("user_name"));
                        user.setNick_name(data.getString("nick_name"));
                        user.setSex(data.getString("sex"));
                        user.setMobile(data.getString("mobile"));
                        user.setEmail(data.getString("email"));
                        user.setStatus(data.getString("status"));
                        user.setIsBusiness(data.getString("isBusiness"));
                        try {
                            user.setUnitId(data.getString("unitId"));
                        }catch (Exception e){
                            // unitId is optional
                        }
                        Log.d(TAG, "myResponse: " + user.toString());

                        MyApplication.getInstance();
                        MyApplication.setUser(user);
                        // The disclaimer rule is the same as in loginNew. Here, though,
                        // isAutoLogin is set to true and the name and password are saved again
                        // after success.
                        SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", data.getInt("is_agree_clause") == 1);
                        SharedPreference.getInstance().saveBoolean(context, "isLogout", false);
                        SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", true);
                        SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                        SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", true);
                        SharedPreference.getInstance().saveString(context, "loginName", loginName);
                        SharedPreference.getInstance().saveString(context, "loginPassword", loginPassWd);
                        SharedPreference.getInstance().saveBoolean(context, "user_id", true);

                        // Unlike loginNew, success here only returns 1001 to the caller and does
                        // not open role selection.
                        setResult(1001);
                        finish();

                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        showToast(jsonObject.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e(TAG, "myOnError: " + error);
                showToast(R.string.net_request_error);
            }
        });
    }
}
