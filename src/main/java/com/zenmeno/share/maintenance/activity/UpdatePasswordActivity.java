/*
 * Lets the signed-in user change the password: onClick reads and checks three fields, then
 * modifyPasswordNew posts the old and new values with the user id to "repair/user/setPassword".
 * The JSON reply's code selects the result: "0" saves the new password under "loginPassword" and
 * closes, and "1" shows the server message and, for busi_code "2000013", clears the login flags
 * and opens LoginActivity. Any other code shows "msg".
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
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

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {


    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordAgain;
    private Button btnModifyPassword;
    private String oldPassWd;
    private String newPassWd;
    private String newPassWdAgain;

    private static final String TAG = "UpdatePasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView(this,R.string.change_password);
        init();
    }

    private void init() {
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
        btnModifyPassword = (Button) findViewById(R.id.btn_modify_password);
        btnModifyPassword.setOnClickListener(this);
    }

    /**
     * 用户修改密码
     */
    private void modifyPasswordNew(String oldPsd, final String newPsd) {
        Map<String, String> params = new HashMap<>();
        params.put("pw", oldPsd);
        params.put("chpw", newPsd);
        if(MyApplication.getInstance().user!=null){
            params.put("user_id", MyApplication.user.getUser_id());
        }else {
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
            return;
        }
        HttpRequest.post(this, "repair/user/setPassword", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    String result = jb.getString("code");
                    if ("0".equals(result)) {
                        showToast(R.string.change_password_success);
                        // newPsd is final so this callback can store it after the server confirms.
                        SharedPreference.getInstance().saveString(UpdatePasswordActivity.this, "loginPassword", newPsd);
                        finish();
                    } else if ("1".equals(result)) {
                        showToast(jb.getString("busi_msg"));
                        String busi_code = jb.getString("busi_code");
                        // For this busi_code the three login flags are set false and isLogout true
                        // before LoginActivity opens and this screen closes.
                        if ("2000013".equals(busi_code)) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin",false);  //退出登陆
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            finish();
                        }
                    } else {
                        // A reply without the expected keys throws JSONException, caught below as
                        // a network error toast.
                        showToast(jb.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError(String response) {
                Log.d(TAG, "myOnError: " + response);
                showToast(R.string.net_request_error);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Checks stop at the first failure: old password empty, then each new entry against
        // MyUtils.checkPassword, then equality. Trimming makes " pw1 " and "pw1" count as the same
        // value.
        switch (view.getId()) {
            case R.id.btn_modify_password:
                oldPassWd = etOldPassword.getText().toString().trim();
                newPassWd = etNewPassword.getText().toString().trim();
                newPassWdAgain = etNewPasswordAgain.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassWd)) {
                    showToast(R.string.old_password_null);
                } else if (!MyUtils.checkPassword(newPassWd)) {
                    showToast(R.string.password_input_tip);
                } else if (!MyUtils.checkPassword(newPassWdAgain)) {
                    showToast(R.string.password_input_tip);
                } else if (!newPassWd.equals(newPassWdAgain)) {
                    showToast(R.string.two_passwords_inconsistent);
                } else {
                    modifyPasswordNew(oldPassWd, newPassWd);
                }
                break;
        }
    }
}
