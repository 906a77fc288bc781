/*
 * Lets the user change their nickname: the field is prefilled from the cached user, and the button
 * sends the new name to the updateUser endpoint. On code "0" the cached nickname is updated and
 * the screen closes. On code "1" with busi_code "2000013", the saved login flags are cleared and
 * the login screen opens. A second, signed request builder posts to a different base URL and maps
 * failure codes through ErrorCode.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.ErrorCode;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText mName;
    private static final String TAG = "ModifyNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        initView(this, "修改名字");
        mName = findViewById(R.id.et_name);
        // MyApplication.user may be null, in which case the field starts empty.
        if (MyApplication.user != null) {
            mName.setText(MyApplication.user.getNick_name());
        }
        findViewById(R.id.bt_update_name).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_update_name:
                String name = mName.getText().toString().trim();
                // Trimming is used only for this emptiness check: the raw text is what gets sent,
                // so " Tom " is submitted with its spaces, while "   " is rejected.
                if (!name.equals("")) {
                    getHttpUpdateNameTest(mName.getText().toString());

                } else {
                    showToast("昵称不能为空！");
                }

                break;
        }
    }

    /*
    修改昵称
     */
    private void getHttpUpdateName(final String name) {
        final String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST;
        final String m = "userinfo_service";
        final String a = "set_base";
        // The signature is the MD5 of the parameters in alphabetical order, including name, with
        // the token appended directly after the version value; for example the action is
        // "userinfo_service.set_base".
        final String sign = MD5Utils.md5("action=" + m + "." + a + "&app_id=" + BaseAppConfig.APP_ID +
                "&name=" + name + "&user_id=" + MyApplication.USER_ID + "&ver=" + MyApplication.APP_VERSION + MyApplication.token);
        // The query string carries every signed parameter except name plus the sign, and name
        // travels in the POST body; both must use identical values or the signature won't match.
        final String ur = url + "?action=" + m + "." + a + "&app_id=" + BaseAppConfig.APP_ID + "&user_id=" +
                MyApplication.USER_ID + "&ver=" + MyApplication.APP_VERSION + "&sign=" + sign;

        Map<String, String> params = new HashMap<>();
        params.put("name", name);

        HttpRequest.postCommon(this, ur, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        MyApplication.user.setNick_name(name);
                        ModifyNameActivity.this.finish();
                    } else {
                        // On failure the numeric code is mapped through ErrorCode to a resource id
                        // for the toast; a code that isn't numeric throws and is only printed.
                        showToast(ErrorCode.getInstance().getResId(Integer.parseInt(jsonObject.getString("code"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String errorMsg) {
                showToast("网络请求异常");
            }
        });
    }

    private void getHttpUpdateNameTest(final String name) {
        Map<String, String> params = new HashMap<>();
        // The user id comes from getUser_2, while the nickname is written back to
        // MyApplication.user; the two are separate objects.
        params.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        params.put("name", name);

        HttpRequest.post(this, "repair/user/updateUser", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponseName: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        if (MyApplication.user != null) {
                            MyApplication.user.setNick_name(name);
                        }
                        ModifyNameActivity.this.finish();
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                        if ("2000013".equals(jsonObject.getString("busi_code"))) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            ModifyNameActivity.this.finish();
                        }
                    } else {
                        // Any other code shows the response's msg field, and a response that fails
                        // to parse is only printed.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String errorMsg) {
                showToast("网络请求异常");
            }
        });
    }
}
