/*
 * Resets a password using an account and verification code passed in by the launching screen. The
 * user enters the new password twice; TextWatchers recolour the confirm button and clear field
 * errors, and onClick validates both entries before setNewPassWordNew posts them. On success the
 * account and new password are saved to SharedPreference and the screen closes.
 */
package com.zenmeno.share.maintenance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "SetNewPasswordActivity";
    private EditText etPassWord, etPassWordAgain;
    private Button btnConfirm;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    /**
     * Replaced in onCreate by the "tel" and "vCode" extras, then sent unchanged with the new
     * password.
     */
    private String tel  = "";
    private String vCode  = "";
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);
        /*
            修改设置界面头部UI
            context：上下文
            R.string.str_return 界面显示的标题
         */
        initView(this, R.string.str_return);
        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        vCode = intent.getStringExtra("vCode");
        init();
    }
    /*
       初始化控件
     */
    private void init() {
        etPassWord = (EditText) findViewById(R.id.et_set_new_password);
        etPassWordAgain = (EditText) findViewById(R.id.et_set_new_password_again);
        btnConfirm = (Button) findViewById(R.id.btn_set_new_password);
        passwordLayout = (TextInputLayout) findViewById(R.id.til_new_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.til_confirm_password);
        // Both watchers activate the button only when both fields are non-empty, and each clears
        // its own layout's error as soon as its field has text.
        etPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    passwordLayout.setError(null);
                    if (etPassWordAgain.getText().toString().length() > 0){
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm);
                    }else {
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                    }
                }else {
                    btnConfirm.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassWordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    confirmPasswordLayout.setError(null);
                    if (etPassWord.getText().toString().length() > 0){
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm);
                    }else {
                        btnConfirm.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                    }
                }else {
                    btnConfirm.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnConfirm.setOnClickListener(this);
    }

    /**
     * The account type comes from the account text itself: "1" for a phone number, "2" for an
     * email, empty when neither check passes.
     */
    private void setNewPassWordNew(String tel,String vCode,String passwd){
        Map<String, String> map = new HashMap<>();
        //先验证是否是""
        String accountType = "";
        if (MyUtils.checkTelNo(tel)){
            accountType = "1";
            map.put("login_mobile",tel);
        }
        // This check runs even after a phone match, so text passing both checks ends up with type
        // "2" and both login_mobile and login_email in the map.
        if (MyUtils.checkMailNo(tel)){
            accountType = "2";
            map.put("login_email", tel);
        }
        // An empty type stops here before any request, showing the phone and email error messages
        // joined into one toast.
        if (TextUtils.isEmpty(accountType)){
            showToast(getResources().getString(R.string.error_code_300027)+"或"+getResources().getString(R.string.error_code_1004047));
            return;
        }
        map.put("password", passwd);
        map.put("verify_code", vCode);
        HttpRequest.post(this, "repair/user/findPassword", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        showToast(getString(R.string.set_password_successfully));
                        // tel and passwd are the method's arguments captured by the callback, so
                        // the saved login is exactly what was sent.
                        SharedPreference.getInstance().saveString(context,"loginName",tel);
                        SharedPreference.getInstance().saveString(context,"loginPassword",passwd);
                        finish();
                    }  else if ("1".equals(jsonObject.getString("code"))){
                        showToast(jsonObject.getString("busi_msg"));
                    }else {
                        // Code "1" shows busi_msg, while any other non-zero code shows the msg
                        // field instead.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: "+error);
                showToast(R.string.net_request_error);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_set_new_password) {
            String passWord = etPassWord.getText().toString().trim();
            String passwordAgain = etPassWordAgain.getText().toString().trim();
            // Errors appear on the TextInputLayouts rather than as toasts; the first field is
            // checked first, so only one error is set per click.
            if(!MyUtils.checkPassword(passWord)){
                passwordLayout.setError(getString(R.string.password_input_tip));
                return;
            }
            if(!MyUtils.checkPassword(passwordAgain)){
                confirmPasswordLayout.setError(getString(R.string.password_input_tip));
                return;
            }
            // Compared only after both pass the password rule, e.g. "abc123" and "abc124" both
            // pass but are then rejected here as inconsistent.
            if (!passwordAgain.equals(passWord)) {
                confirmPasswordLayout.setError(getString(R.string.two_passwords_inconsistent));
                return;
            }
            setNewPassWordNew(tel,vCode,passWord);
        }
    }
}
