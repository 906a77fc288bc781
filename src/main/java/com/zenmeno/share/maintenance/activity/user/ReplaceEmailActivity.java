/*
 * Binds or changes the signed-in user's email in two steps on one screen. setData shows the
 * address panel, prefilled when an email is already bound. The address button validates the text
 * and swaps to the code panel. The send link posts to repair/user/sendCode and starts a 60-second
 * countdown, and the confirm button posts address and code to repair/user/bindEmail. The email
 * field carries the address between the steps: the address button and rightClick write it, and
 * both requests read it. A successful bind updates MyApplication.user and the saved login name,
 * then returns result 100 with isChanged.
 */
package com.zenmeno.share.maintenance.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.TimerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplaceEmailActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ReplaceEmailActivity";
    private LinearLayout llReplaceEmail;
    private EditText etEmail;
    private Button btnReplace;
    private LinearLayout llReplaceEmailOk;
    private TextView tvVcNotify;
    private EditText etVcode;
    private TextView tvSendVc;
    private Button btnReplaceEmail;

    /**
     * Last trimmed address, starting empty; it is written only by the address button and
     * rightClick, and it is what both network calls send.
     */
    private String email = "";
    private String vCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_email);
        initView(this, R.string.e_mail);
        init();
        setData();
    }

    private void init() {
        // The email screen is built from the layout's replace_mobile ids: llReplaceEmail is the
        // address step and llReplaceEmailOk the code-entry step.
        llReplaceEmail = (LinearLayout) findViewById(R.id.ll_replace_mobile);
        etEmail = (EditText) findViewById(R.id.et_replace_mobile);
        btnReplace = (Button) findViewById(R.id.btn_replace_mobile_vc);

        llReplaceEmailOk = (LinearLayout) findViewById(R.id.ll_replace_mobile_ok);
        tvVcNotify = (TextView) findViewById(R.id.tv_vc_notify);
        etVcode = (EditText) findViewById(R.id.et_vc_replace_mobile);
        tvSendVc = (TextView) findViewById(R.id.tv_send_vc_replace_mobile);
        btnReplaceEmail = (Button) findViewById(R.id.btn_replace_mobile_ok);

        tvSendVc.setOnClickListener(this);
        btnReplace.setOnClickListener(this);
        btnReplaceEmail.setOnClickListener(this);

    }

    private void setData() {
        // When no user is cached nothing here runs and the layout's own visibility applies;
        // otherwise both branches show the address step and differ only in prefill and button
        // label, chosen by is_bind_email being "1".
        if (MyApplication.user != null) {
            if ("1".equals(MyApplication.user.getIs_bind_email())) {
                llReplaceEmail.setVisibility(View.VISIBLE);
                llReplaceEmailOk.setVisibility(View.GONE);
                etEmail.setText(MyApplication.user.getEmail());
                btnReplace.setText(R.string.change_email_address);
            } else {
                llReplaceEmail.setVisibility(View.VISIBLE);
                llReplaceEmailOk.setVisibility(View.GONE);
                btnReplace.setText(R.string.bind_email_address);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(final String email) {
        // The address goes in req_info, and isres and is_check are always sent as "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("req_info", email);
        map.put("isres", "1");
        map.put("is_check", "1");

        HttpRequest.post(this, "repair/user/sendCode", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A code of "0" means the call succeeded, and data.is_send then chooses
                    // between the sent and failed notices. "1" shows busi_msg, and any other code
                    // shows msg. A parse failure is only printed, so the user gets no message for
                    // a malformed reply.
                    if ("0".equals(json.getString("code"))) {
                        Log.d(TAG, "success");
                        if ("1".equals(json.getJSONObject("data").getString("is_send"))) {
                            // email is the captured parameter, so the notice names the address the
                            // request was sent for even if the field changes meanwhile.
                            tvVcNotify.setText(context.getResources().getString(R.string.verification_code_sent_to_mailbox) + " " + email);
                        } else {
                            tvVcNotify.setText(context.getResources().getString(R.string.verification_code_send_failed));
                        }
                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                        // For this busi_code all four login flags are reset in preferences, then
                        // LoginActivity opens and this screen closes.
                        if ("2000013".equals(json.getString("busi_code"))) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            finish();
                        }
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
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
     * 更换电子邮箱
     */
    private void replaceEmail(final String email, String verifyCode) {
        // The map is filled before the user check, but without a cached user the request is never
        // sent: LoginActivity opens and this screen stays on the back stack.
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        map.put("verify_code", verifyCode);
        map.put("app_id", BaseAppConfig.APP_ID);
        MyApplication.getInstance();
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        map.put("user_id", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/user/bindEmail", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        Log.d(TAG, "myResponse: replaceMobile success");
                        showToast(R.string.replace_email_success);

                        // The cached user is updated in place, so screens reading
                        // MyApplication.user see the new address without another fetch, and the
                        // preference loginName is set to it.
                        MyApplication.getInstance().user.setIs_bind_email("1");
                        MyApplication.getInstance().user.setEmail(email);
                        SharedPreference.getInstance().saveString(ReplaceEmailActivity.this, "loginName", email);
                        Intent intent = new Intent();
                        intent.putExtra("isChanged", true);
                        // This is the only setResult call here; a caller sees code 100 with
                        // isChanged true only after a successful bind, and the default result when
                        // the user backs out.
                        setResult(100, intent);
                        finish();
                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                        // Same busi_code handling as in getVerificationCode: flags reset, login
                        // screen opened, this screen finished.
                        if ("2000013".equals(json.getString("busi_code"))) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            finish();
                        }
                    } else {
                        showToast(json.getString("msg"));
                    }

                } catch (Exception e) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_vc_replace_mobile:
                // The code is sent to the stored field, not to the current text of etEmail. The
                // countdown starts at once, even if the request later fails: 60 * 1000 ms total in
                // 1000 ms ticks.
                getVerificationCode(email);
                //60s计时
                TimerUtil timer = new TimerUtil(60 * 1000L, 1000L, etEmail, tvSendVc, context.getResources().getString(R.string.send_verification_code), context.getResources().getString(R.string.send_verification_code));
                timer.start();
                break;
            case R.id.btn_replace_mobile_vc:
                // The address is stored before validation, so invalid input is kept too; for
                // example "abc" fails checkMailNo, shows the error toast, and the screen stays on
                // the address step.
                email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToast(R.string.email_not_empty);
                } else if (!MyUtils.checkMailNo(email)) {
                    showToast(R.string.error_code_1004047);
                } else {
                    llReplaceEmail.setVisibility(View.GONE);
                    llReplaceEmailOk.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_replace_mobile_ok:
                // Only emptiness is checked locally; the server judges the code itself, with email
                // taken from the earlier address step.
                vCode = etVcode.getText().toString().trim();
                if (TextUtils.isEmpty(vCode)) {
                    showToast(R.string.verification_code_not_empty);
                } else {
                    replaceEmail(email, vCode);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void rightClick() {
        super.rightClick();

        email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.email_not_empty);
        }
    }
}
