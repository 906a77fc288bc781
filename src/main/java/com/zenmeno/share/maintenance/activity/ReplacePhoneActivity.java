/*
 * Drives the screen for changing the account's phone number, switching three panels by visibility
 * in code. When a user is cached in MyApplication, setData opens the four-box code panel, masks
 * the current number and asks the server to send it a code. Filling all four boxes calls
 * verifyCode, and a success reveals the new-number panel, where getVCodeNew sends a code to the
 * new number and btn_confirm submits both through updateMobile. A second path reads a number from
 * etMobile, switches to the code panel and, on btn_replace_mobile_ok, binds that number through
 * replaceMobileNew, which also updates the cached user and sets result 100. Every request goes
 * through HttpRequest.post with a MyStringCallback, and each reply branches on code 0, 1 or
 * anything else.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.TimerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on the view id for the five views wired in
 * init.
 */
public class ReplacePhoneActivity extends BaseActivity implements View.OnClickListener {
    private Button btnReplace;
    private Button btnReplaceMobile;
    private LinearLayout llReplaceMobile;
    private LinearLayout llReplaceMobileOk;
    private EditText etMobile;
    private EditText etVcode;
    private EditText etVcode1;
    private EditText etVcode2;
    private EditText etVcode3;
    private TextView tvSendVc;
    /**
     * Number typed on the first panel; written by btn_replace_mobile_vc and rightClick, read by
     * btn_replace_mobile_ok, where the starting "" fails the empty check until a number is
     * entered.
     */
    private String mobile = "";
    /**
     * Four-box code joined by btn_replace_mobile_ok just before sending, so it only ever holds the
     * latest attempt.
     */
    private String vCode = "";
    private TextView tvVcNotify;

    private LinearLayout ll_mobile;//更换手机号
    /**
     * Fields of the new-number panel shown after verifyCode succeeds; only the
     * tv_send_verification_code and btn_confirm cases read them.
     */
    private EditText et_mobile;
    private EditText et_register_verification_code;
    private TextView tv_send_verification_code;
    private Button btn_confirm;
    private static final String TAG = "ReplacePhoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_phone);
        initView(this, R.string.replace_phone);
        // init must run before setData, because setData changes visibility and attaches watchers
        // on fields that init assigns; in the other order those fields are still null.
        init();
        setData();
    }

    /**
     * Binds layout views to fields and registers this activity as the click listener for the two
     * send-code views and three buttons; the code boxes get no click handling here.
     */
    private void init() {
        llReplaceMobile = (LinearLayout) findViewById(R.id.ll_replace_mobile);
        etMobile = (EditText) findViewById(R.id.et_replace_mobile);
        btnReplace = (Button) findViewById(R.id.btn_replace_mobile_vc);
        llReplaceMobileOk = (LinearLayout) findViewById(R.id.ll_replace_mobile_ok);
        tvVcNotify = (TextView) findViewById(R.id.tv_vc_notify);

        etVcode = (EditText) findViewById(R.id.et_vc_replace_mobile);
        etVcode1 = (EditText) findViewById(R.id.et_vc_replace_mobile1);
        etVcode2 = (EditText) findViewById(R.id.et_vc_replace_mobile2);
        etVcode3 = (EditText) findViewById(R.id.et_vc_replace_mobile3);
        tvSendVc = (TextView) findViewById(R.id.tv_send_vc_replace_mobile);
        btnReplaceMobile = (Button) findViewById(R.id.btn_replace_mobile_ok);
        ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_register_verification_code = (EditText) findViewById(R.id.et_register_verification_code);
        tv_send_verification_code = (TextView) findViewById(R.id.tv_send_verification_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        tvSendVc.setOnClickListener(this);
        btnReplace.setOnClickListener(this);
        btnReplaceMobile.setOnClickListener(this);
        tv_send_verification_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

    }

    private void setData() {
        // A cached user skips both number-entry panels and starts on the code panel, so the flow
        // begins by verifying the current number.
        if (MyApplication.user != null) {
            llReplaceMobile.setVisibility(View.GONE);
            ll_mobile.setVisibility(View.GONE);
            llReplaceMobileOk.setVisibility(View.VISIBLE);
        }
        // At least 11 characters keeps both substring calls in range; for 13812345678 the parts
        // are 138 and 5678, shown as 138****5678.
        if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getMobile()) && MyApplication.user.getMobile().length() >= 11) {
            String firstMobile = MyApplication.user.getMobile().substring(0, 3);
            String secondMobile = MyApplication.user.getMobile().substring(7, MyApplication.user.getMobile().length());
            String thirdMobile = firstMobile + "****" + secondMobile;
            tvVcNotify.setText("已向" + thirdMobile + "发送了验证码");
            // The code is requested as soon as the screen opens, not on a tap; tvSendVc only
            // resends it.
            getVerificationCodeNew(MyApplication.user.getMobile());
        }
        // The four single-digit boxes in order; watchers index into this array, so its order
        // decides where focus moves.
        final EditText[] mArray = {etVcode, etVcode1, etVcode2, etVcode3};
        for (int i = 0; i < mArray.length; i++) {
            // Copied into a final local so each anonymous watcher keeps its own box position.
            final int index = i;
            mArray[i].addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int sStart;
                private int sEnd;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Saves the box's whole text so afterTextChanged can tell whether it now holds
                    // one character or more.
                    temp = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        sStart = mArray[index].getSelectionStart();
                        sEnd = mArray[index].getSelectionEnd();
                        // One character in boxes 0 to 2 enables and focuses the next box; index 3
                        // is left out because there is no box after it.
                        if (temp.length() == 1) {
                            if (index == 0 || index == 1 || index == 2) {
                                mArray[index + 1].setEnabled(true);
                                mArray[index + 1].setFocusable(true);
                                mArray[index + 1].setFocusableInTouchMode(true);
                                mArray[index + 1].requestFocus();
                            }
                        }
                        // More than one character means a second digit went into a filled box;
                        // with the cursor right after it, delete(sStart - 1, sEnd) removes the
                        // character before the cursor, so "5" plus a typed "7" gives "57" and then
                        // "5" again.
                        if (temp.length() > 1) {
                            s.delete(sStart - 1, sEnd);
                            int tempSelection = sStart;
                            mArray[index].setText(s);
                            mArray[index].setSelection(tempSelection);
                        }
                        // This runs on every change to the fourth box; verifyCode is sent only
                        // once every box holds its digit.
                        if (index == 3) {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (EditText editText : mArray) {
                                stringBuffer.append(editText.getText().toString().trim());
                            }
                            // Trimmed empty boxes add nothing, so the length reaches 4 only when
                            // each box holds one character, for example 1, 2, 3 and 4 give "1234".
                            if (stringBuffer.length() == mArray.length) {
                                verifyCode(stringBuffer.toString());
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Asks repair/user/sendCode to text a code to the given number with isres set to 1; success is
     * only logged, and a code 1 reply with busi_code 2000013 also opens LoginActivity without
     * finishing this screen.
     */
    private void getVerificationCodeNew(String number) {
        Map<String, String> params = new HashMap<>();
        params.put("req_info", number);
        params.put("isres", "1");
        HttpRequest.post(this, "repair/user/sendCode", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                // getString throws JSONException for a missing key or a body that is not JSON, so
                // such replies are only printed and show no toast.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                        if ("2000013".equals(jsonObject.getString("busi_code"))) {
                            showActivity(context, LoginActivity.class);
                        }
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

    private void replaceMobileNew(final String mobile, String vCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_code", vCode);
        // Without a cached user it opens LoginActivity and returns before any request, since
        // user_id comes from that user.
        if (MyApplication.getInstance().user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        params.put("user_id", MyApplication.getInstance().user.getUser_id());
        HttpRequest.post(this, "repair/user/bindMobile", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the cached user and the saved loginName take the new number
                    // before result 100 with isChanged true is set, so the starting activity can
                    // read the change after finish.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "myResponse: replaceMobile success");
                        showToast(R.string.replace_phone_success);
                        MyApplication.getInstance().user.setIs_bind_mobile("1");
                        MyApplication.getInstance().user.setMobile(mobile);
                        SharedPreference.getInstance().saveString(ReplacePhoneActivity.this, "loginName", mobile);
                        Intent intent = new Intent();
                        intent.putExtra("isChanged", true);
                        setResult(100, intent);
                        finish();
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                        // busi_code 2000013 clears the three saved login flags and marks a logout
                        // before opening LoginActivity and closing this screen.
                        if ("2000013".equals(jsonObject.getString("busi_code"))) {
                            SharedPreference.getInstance().saveBoolean(context, "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(context, "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            finish();
                        }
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


    @Override
    public void onClick(View view) {
        // Each case matches one view registered in init; the early returns inside cases end the
        // method, which here has the same effect as break.
        switch (view.getId()) {
            case R.id.tv_send_vc_replace_mobile:
                // Resends the code to the cached user's current number, the same request setData
                // makes on opening.
                getVerificationCodeNew(MyApplication.user.getMobile());
                break;
            case R.id.btn_replace_mobile_vc:
                // Stores the trimmed number in the field for the later btn_replace_mobile_ok tap;
                // only emptiness is checked here, not format.
                mobile = etMobile.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    llReplaceMobile.setVisibility(View.GONE);
                    llReplaceMobileOk.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.the_phone_number_can_not_be_empty);
                }
                break;
            case R.id.btn_replace_mobile_ok:
                // The field mobile is set only by btn_replace_mobile_vc, so without that tap it is
                // still "" and nothing is sent.
                vCode = etVcode.getText().toString().trim() + etVcode1.getText().toString().trim()
                        + etVcode2.getText().toString().trim() + etVcode3.getText().toString().trim();
                // Checks run in order, so an empty number is reported before an empty code; a
                // partly filled code such as "1", "2", "", "" joins to "12" and is still sent.
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.the_phone_number_can_not_be_empty);
                } else if (TextUtils.isEmpty(vCode)) {
                    showToast(R.string.verification_code_not_empty);
                } else {
                    replaceMobileNew(mobile, vCode);
                }
                break;
            case R.id.tv_send_verification_code:
                //发送验证码
                String mobile = et_mobile.getText().toString().trim();
                // This local mobile hides the field of the same name for the rest of the switch,
                // so the first panel's stored number is left untouched.
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.the_phone_number_can_not_be_empty);
                    return;
                }
                // MyUtils.checkTelNo decides the format; a number failing it gets the
                // error_code_300027 message and no request is made.
                if (!MyUtils.checkTelNo(mobile)) {
                    showToast(R.string.error_code_300027);
                    return;
                }
                getVCodeNew(mobile);
                break;
            case R.id.btn_confirm:
                // The confirm step re-reads and re-checks the number from et_mobile rather than
                // reusing the one a code was sent to, so an edit after sending passes if its
                // format is valid.
                String newPhone = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    showToast(R.string.the_phone_number_can_not_be_empty);
                    return;
                }
                if (!MyUtils.checkTelNo(newPhone)) {
                    showToast(R.string.error_code_300027);
                    return;
                }

                String v_code = et_register_verification_code.getText().toString().trim();
                if (TextUtils.isEmpty(v_code)) {
                    showToast(R.string.verification_code_not_empty);
                    return;
                }
                // The typed code is checked only by the server inside updateMobile, not locally.
                updateMobile(newPhone, v_code);
                break;
        }
    }

    @Override
    protected void rightClick() {
        super.rightClick();
        // Only validates etMobile and shows a toast when it is empty; a non-empty number is stored
        // in the field but starts no request.
        mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.the_phone_number_can_not_be_empty);
        }
    }


    /**
     * 验证验证码
     */
    private void verifyCode(final String code) {
        // Sends the user id as mechanicCode and the current number, both from
        // MyApplication.getUser_2(), with the joined code; the number typed on the first panel
        // plays no part.
        Map<String, String> param = new HashMap<>();
        param.put("mechanicCode", MyApplication.getUser_2().getUser_id());
        param.put("mobile", MyApplication.getUser_2().getMobile());
        param.put("verifyCode", code);
        HttpRequest.post(this, "repair/appUser/verifyCode", param, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                    // Code 0 swaps the code panel for the new-number panel; any other code leaves
                    // the screen as it is so the boxes can be corrected.
                    if (baseBean.code == 0) {
                        ll_mobile.setVisibility(View.VISIBLE);
                        llReplaceMobileOk.setVisibility(View.GONE);
                    } else if (1 == baseBean.code) {
                        showToast(baseBean.busi_msg);
                    } else {
                        showToast(baseBean.msg);
                    }

                } catch (Exception e) {
                    // Parse errors end here and are only logged under the VERIFY_CODE tag, with no
                    // toast.
                    Log.i(TAG, "VERIFY_CODE--- " + e.getMessage());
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
     * 更换手机号
     */
    private void updateMobile(String newPhone, String code) {
        Map<String, String> param = new HashMap<>();
        // mechanicCode carries the user id and appId the fixed value 9921, alongside the new
        // number and its code.
        param.put("mechanicCode", MyApplication.getUser_2().getUser_id());
        param.put("appId", "9921");
        param.put("verifyCode", code);
        param.put("mobile", newPhone);
        HttpRequest.post(this, "repair/appUser/updateMobile", param, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                    // Unlike replaceMobileNew, success here only toasts and finishes; the cached
                    // user, saved loginName and activity result are left as they were.
                    if (baseBean.code == 0) {
                        showToast("更换成功");
                        finish();
                    } else if (1 == baseBean.code) {
                        showToast(baseBean.busi_msg);
                    } else {
                        showToast(baseBean.msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "VERIFY_CODE--- " + e.getMessage());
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
     * 获取验证码
     */
    private void getVCodeNew(String number) {
        // Same sendCode request as getVerificationCodeNew plus is_check set to 1; here a code 0
        // reply is judged further by data.is_send.
        Map<String, String> params = new HashMap<>();
        params.put("req_info", number);
        params.put("isres", "1");
        params.put("is_check", "1");
        HttpRequest.post(this, "repair/user/sendCode", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        // Only is_send equal to "1" shows the sent toast and starts the countdown
                        // on the send view; any other value shows the send-failed toast.
                        if ("1".equals(jsonObject2.getString("is_send"))) {
                            showToast(R.string.verification_code_sent_to_mailbox);
                            //启动60秒倒计时
                            TimerUtil timerUtil = new TimerUtil(60000L,
                                    1000L,
                                    et_mobile,
                                    tv_send_verification_code,
                                    getString(R.string.send_verification_code),
                                    getString(R.string.send_verification_code));
                            timerUtil.start();
                        } else {
                            showToast(R.string.verification_code_send_failed);
                        }
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        // Unlike getVerificationCodeNew, busi_code 2000013 brings no redirect to
                        // LoginActivity here, only the toast.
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
