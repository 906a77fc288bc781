/*
 * Handles the first step of password recovery: the user enters a phone number or email, requests a
 * verification code and submits it for checking. Two mirrored text watchers restyle the confirm
 * button from the lengths of both fields, and onClick repeats the input checks on every tap before
 * calling getCodeNew or verifyCode. getCodeNew only reports the outcome in toasts. verifyCode
 * sends a signed request and, when the reply code is "0", opens SetNewPasswordActivity with the
 * account and code and then closes this screen.
 */
package com.zenmeno.share.maintenance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.ErrorCode;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.TimerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = FindPasswordActivity.class.getSimpleName();
    private EditText etTel;
    private EditText etVCode;
    private TextView tvSendVCode;
    private Button btnConfirm;
    private String mobile = "";
    private ImageView icon_code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setHeadTitle(this, R.string.retrieve_password);
        init();
    }

    private void init() {

        etTel = findViewById(R.id.et_find_pw_name);
        etVCode = findViewById(R.id.et_find_pw_verification_code);
        tvSendVCode = findViewById(R.id.tv_find_pw_send_verification_code);
        btnConfirm = findViewById(R.id.btn_find_pw_confirm);
        icon_code = findViewById(R.id.icon_code);

        // The icon is hidden when the screen is built, and nothing in this class shows it again.
        icon_code.setVisibility(View.GONE);

        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats null
        // as empty. The prefill runs before the watchers are attached, so it leaves the button
        // grey. The button changes only once the code field is typed into and its watcher sees the
        // prefilled number.
        mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)){
            etTel.setText(mobile);
        }

        // The active style appears only when both fields are non-empty, and either field being
        // empty gives the grey style. The background is only cosmetic: the button stays clickable,
        // and onClick checks the input again.
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    btnConfirm.setBackgroundResource(R.drawable
                            .shape_confirm_gary_blue);
                } else {
                    if (etVCode.getText().toString().length() > 0) {
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm);
                    } else {
                        btnConfirm.setBackgroundResource(R.drawable
                                .shape_confirm_gary_blue);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This mirrors the account watcher with the two fields swapped. Both watchers are needed
        // because either field can be the last one filled.
        etVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    btnConfirm.setBackgroundResource(R.drawable
                            .shape_confirm_gary_blue);
                } else {
                    if (etTel.getText().toString().length() > 0) {
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm);
                    } else {
                        btnConfirm.setBackgroundResource(R.drawable
                                .shape_confirm_gary_blue);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvSendVCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * 获取验证码（手机号或邮箱）
     */
    private void getCodeNew(final String telNo) {
        // The type works only as a gate: "1" for a phone number, "2" for an email, and empty for
        // neither. If both checks accept the string, the later email check wins. The value is
        // never added to params, so the server receives just the raw string as req_info.
        String is_req_type = "";
        if (MyUtils.checkTelNo(telNo)) {
            is_req_type  = "1";
        }
        if (MyUtils.checkMailNo(telNo)) {
            is_req_type  = "2";
        }
        if (TextUtils.isEmpty(is_req_type)){
            showToast(getResources().getString(R.string.error_code_300027) + "或" + getResources().getString(R.string.error_code_1004047));
            return;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("req_info", telNo);
            // isres and is_check are fixed values. The login screen sends the same endpoint isres
            // but no is_check.
            params.put("isres", "1");
            params.put("is_check", "2");
            HttpRequest.post(this, "repair/user/sendCode", params, true, new MyStringCallback() {
                @Override
                public void myResponse(String response) {
                    Log.d(TAG, "myResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The string "code" decides the outcome. "0" leads to the data.is_send
                        // check, where "1" means a code was sent. "1" shows busi_msg, and any
                        // other code shows msg. A non-JSON body or a missing key throws into the
                        // catch, which shows no toast.
                        if ("0".equals(jsonObject.getString("code"))) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if ("1".equals(data.getString("is_send"))) {
                                showToast(R.string.verification_code_sent_to_mailbox);
                            } else {
                                showToast(R.string.verification_code_send_failed);
                            }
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
                public void myOnError(String error) {
                    Log.d(TAG, "myOnError: " + error);
                    showToast(R.string.net_request_error);
                }
            });
        }
    }

    private void verifyCode(final String reqInfo, final String verifyCode) {

        // The signed string lists its keys in alphabetical order (action, communicate_id,
        // req_info, verify_code, version). MyApplication.HASH is appended directly after the
        // version value with no separator, and the whole string is then MD5-hashed. Changing any
        // value or the order changes the digest.
        String sign = "action=verifycode_service.verify&communicate_id=ucenter_id&req_info=" + reqInfo + "&verify_code=" + verifyCode + "&version=" + MyApplication.APP_VERSION + MyApplication.HASH;
        sign = MD5Utils.md5(sign);
        // Only action, communicate_id, version and sign go in the query string. req_info and
        // verify_code are signed but travel in the POST body.
        String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "?action=verifycode_service.verify&communicate_id=ucenter_id&version=" + MyApplication.APP_VERSION + "&sign=" + sign;

        Map<String, String> params = new HashMap<>();
        params.put("req_info", reqInfo);
        params.put("verify_code", verifyCode);
        HttpRequest.postCommon(this, url, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                        // The extras are read again from the fields and trimmed. Calling finish
                        // removes this screen, so pressing back from the next screen does not
                        // return here.
                        Intent intent = new Intent(FindPasswordActivity.this, SetNewPasswordActivity.class);
                        intent.putExtra("tel", etTel.getText().toString().trim());
                        intent.putExtra("vCode", etVCode.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    } else {
                        // ErrorCode maps a non-zero code to a string resource. A code that is not
                        // an integer makes parseInt throw, and the catch then shows nothing.
                        showToast(ErrorCode.getInstance().getResId(Integer.parseInt(jsonObject.getString("code"))));
                    }
                } catch (Exception e) {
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
            // This branch checks only for empty input. Format errors are reported inside
            // getCodeNew.
            case R.id.tv_find_pw_send_verification_code:
                // 获取验证码
                if (TextUtils.isEmpty(etTel.getText().toString().trim())) {
                    showToast(getResources().getString(R.string.the_phone_number_can_not_be_empty) + "或" + getResources().getString(R.string.email_not_empty));
                } else {
                    getCodeNew(etTel.getText().toString().trim());
                    // The countdown starts as soon as the request is issued, without waiting for
                    // the reply. It runs only when one of the two format checks passes, which is
                    // exactly when getCodeNew sends a request. 60000L and 1000L give one minute in
                    // one-second steps.
                    if (MyUtils.checkTelNo(etTel.getText().toString().trim()) || MyUtils.checkMailNo(etTel.getText().toString().trim())) {
                        new TimerUtil(60000L, 1000L, etTel, tvSendVCode, getString(R.string.send_verification_code), getString(R.string.send_verification_code)).start();
                    }
                }
                break;
            case R.id.btn_find_pw_confirm:
                // 提交
                if (TextUtils.isEmpty(etTel.getText().toString().trim())) {
                    showToast(getResources().getString(R.string.the_phone_number_can_not_be_empty) + "或" + getResources().getString(R.string.email_not_empty));
                    return;
                }

                // This uses the same gate as getCodeNew. The checks run in order (empty account,
                // bad format, empty code), and only the first failure is shown.
                String is_req_type = "";
                if (MyUtils.checkTelNo(etTel.getText().toString().trim())){
                    is_req_type = "1";
                }
                if (MyUtils.checkMailNo(etTel.getText().toString().trim())) {
                    is_req_type = "2";
                }

                if (TextUtils.isEmpty(is_req_type)){
                    showToast(getResources().getString(R.string.error_code_300027) + "或" + getResources().getString(R.string.error_code_1004047));
                    return;
                } else if (TextUtils.isEmpty(etVCode.getText().toString().trim())) {
                    showToast(R.string.verification_code_not_empty);
                    return;
                } else {
                    verifyCode(etTel.getText().toString().trim(), etVCode.getText().toString().trim());
                }
                break;
        }
    }
}
