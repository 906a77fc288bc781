/*
 * Runs the account sign-up screen, where the user picks a country, enters a phone number or email,
 * a password and a verification code, then registers. init wires the inputs, sets the starting
 * country from the device language and recolours the register button as the fields fill. onClick
 * validates input and calls getVCodeNew to request a code or registerNew to create the account,
 * both posting form maps through HttpRequest. The country label's tag and isCNVersion are shared
 * state: init and onActivityResult set them, and onClick and registerNew read them.
 */
package com.zenmeno.share.maintenance.activity.login;

import android.content.Intent;
import android.graphics.Paint;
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

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.StationUseProtocolActivity;
import com.zenmeno.share.maintenance.activity.register.CountryActivity;
import com.zenmeno.share.maintenance.bean.use.CountryListBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.LanguageUtils;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.TimerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
       申请账号界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /*
       定义输入框
     */
    private final String TAG = "RegisterActivity";
    private EditText mAccountNumberEt;//输入账号
    private EditText mPasswordEt;//输入密码
    private EditText mVerificationCodeEt;//输入验证码
    private Button mRegisterBtn;//注册
    private TextView mChooseCountrytv;//选择国家
    /**
     * True selects phone-number hints and validation, false selects email; init and
     * onActivityResult both overwrite it, so this initial value only matters before init runs.
     */
    private boolean isCNVersion = true;
    private ImageView mHeaderIv;
    //发送验证码
    private TextView mSendVerificationCodeTv;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示界面
        setContentView(R.layout.activity_register);
        init();
    }
    /*
        初始化控件内容
     */
    private void init() {
        mHeaderIv = ((ImageView) findViewById(R.id.iv_register_header));
        mAccountNumberEt = ((EditText) findViewById(R.id.et_register_name));
        mPasswordEt = ((EditText) findViewById(R.id.et_register_password));
        mVerificationCodeEt = ((EditText) findViewById(R.id.et_register_verification_code));

        mSendVerificationCodeTv = ((TextView) findViewById(R.id.tv_send_verification_code));
        mSendVerificationCodeTv.setOnClickListener(this);
        mRegisterBtn = ((Button) findViewById(R.id.btn_register));
        mRegisterBtn.setOnClickListener(this);
        findViewById(R.id.finish_iv).setOnClickListener(this);
        TextView tvProtocol = ((TextView) findViewById(R.id.tv_user_protocol));
        tvProtocol.setOnClickListener(this);
        // setFlags replaces every paint flag with just the underline flag, which also clears
        // anti-aliasing, so the next line turns it back on.
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        tvProtocol.getPaint().setAntiAlias(true);



        mChooseCountrytv = (TextView) findViewById(R.id.tv_choose_country);
        mChooseCountrytv.setOnClickListener(this);

        // Any language other than "ko-kr" falls through to China, e.g. "en-us" gives the "zh-cn"
        // tag; text and tag are always set together because later code reads only the tag.
        String language = LanguageUtils.getlanguage();
        if (TextUtils.equals(language, "ko-kr")) {
            mChooseCountrytv.setText(R.string.south_korea);
            mChooseCountrytv.setTag("ko-kr");
        } else {
            mChooseCountrytv.setText(R.string.china);
            mChooseCountrytv.setTag("zh-cn");
        }

        // Derived from the same comparison as the tag, so at start-up a "ko-kr" tag always pairs
        // with email mode.
        isCNVersion = !TextUtils.equals(language, "ko-kr");
        //设置输入框提示
        mAccountNumberEt.setHint(isCNVersion ? "手机号" : "邮箱");



        // The three watchers apply one rule: the button looks active only when account, password
        // and code are all non-empty.
        mAccountNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s already holds this field's new text, while the other two fields are read
                // directly; only the background changes, the button stays clickable and onClick
                // does its own checks.
                if (s.length() > 0 && mPasswordEt.getText().toString().length() > 0 && mVerificationCodeEt.getText().toString().length() > 0) {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm);
                }else {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 &&mAccountNumberEt.getText().toString().length() > 0 && mVerificationCodeEt.getText().toString().length() > 0) {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm);
                }else {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mVerificationCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 &&mAccountNumberEt.getText().toString().length() > 0 && mPasswordEt.getText().toString().length() > 0) {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm);
                }else {
                    mRegisterBtn.setBackgroundResource(R.drawable.shape_confirm_gary_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the account to the send-code endpoint with isres and is_check both "1"; the response
     * decides whether a toast alone is shown or the countdown also starts.
     */
    private void getVCodeNew(String accout) {
        Map<String, String> map = new HashMap<>();
        map.put("req_info", accout);
        map.put("isres", "1");
        map.put("is_check","1");
        HttpRequest.post(this,"repair/user/sendCode",map,true,new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of "0" means the request went through; "1" and every other code both
                    // show the server's busi_msg text.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                        JSONObject object = jsonObject.getJSONObject("data");
                        // Even with code "0", the send only counts as done when data.is_send is
                        // "1"; anything else shows the send-failed toast and starts no timer.
                        if ("1".equals(object.getString("is_send"))){
                            showToast(R.string.verification_code_sent_to_mailbox);
                            // The TimerUtil is started only after a confirmed send, given 60000
                            // and 1000 together with the account field and the send-code view.
                            new TimerUtil(60000, 1000, mAccountNumberEt, mSendVerificationCodeTv, getString(R.string.send_verification_code), getString(R.string.send_verification_code)).start();
                        }else {
                            showToast(R.string.verification_code_send_failed);
                        }
                    }   else if ("1".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("busi_msg"));
                    } else {
                        showToast(jsonObject.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    // A body that is not JSON or lacks code, data, is_send or busi_msg throws here
                    // and is reported as a failed send.
                    e.printStackTrace();
                    showToast(R.string.verification_code_send_failed);
                }
            }
            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: "+error);
                showToast(R.string.net_request_error);
            }
        });
    }
    /**
     * Builds the register form from the already-validated inputs; the account goes under a mobile
     * or email key and the country tag becomes a numeric country code.
     */
    private void registerNew(String tel,String password,String code) {
        Map<String, String> map = new HashMap<>();
        // The key depends on what the text looks like, not on isCNVersion: any account passing
        // checkTelNo goes as login_mobile, everything else as login_email.
        if (MyUtils.checkTelNo(tel)) {
            //手机号码
            map.put("login_mobile", tel);
        } else {
            //邮箱
            map.put("login_email", tel);
        }
        map.put("password", password);
        map.put("verify_code", code);
        // Tag "ko-kr" sends "82"; any other tag, including "zh-cn", sends "86".
        map.put("countryCode", (TextUtils.equals((String) mChooseCountrytv.getTag(), "ko-kr"))?"82":"86");
        HttpRequest.post(this,"repair/user/register",map,true,new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        Log.d(TAG, "success");
                        showToast(R.string.registration_success);
                        // On success the login screen is opened and this one finished, so Back
                        // does not return to the filled-in form.
                        showActivity(RegisterActivity.this, LoginActivity.class);
                        finish();
                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                    } else {
                        showToast(json.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the switch so the register and send-code branches check the same
        // account value.
        String accountNumberStr = mAccountNumberEt.getText().toString().trim();
        int id = v.getId();
        switch (id){
            // Checks run in a fixed order (account empty, account format, code empty, password
            // rule) and the first failure shows its toast and returns, so only one error is shown
            // per click.
            case R.id.btn_register:
                if (TextUtils.isEmpty(accountNumberStr)) {
                    if(isCNVersion){
                        showToast(R.string.the_phone_number_can_not_be_empty);
                    }else {
                        showToast(R.string.email_not_empty);
                    }
                    return;
                }
                // The format check follows isCNVersion, so after switching country an entry valid
                // for the old country is rejected with the other country's message.
                if(isCNVersion){
                    if(!MyUtils.checkTelNo(accountNumberStr)){
                        showToast(R.string.error_code_300027);
                        return;
                    }
                }else {
                    if(!MyUtils.checkMailNo(accountNumberStr)){
                        showToast(R.string.error_code_1004047);
                        return;
                    }
                }
                if (TextUtils.isEmpty(mVerificationCodeEt.getText().toString().trim())) {
                    showToast(R.string.verification_code_not_empty);
                    return;
                }
                // The password is checked last, so an empty code is reported before a weak
                // password.
                if(!MyUtils.checkPassword(mPasswordEt.getText().toString().trim())){
                    showToast(getString(R.string.password_input_tip));
                    return;
                }
                registerNew(accountNumberStr,mPasswordEt.getText().toString().trim(),mVerificationCodeEt.getText().toString().trim());
                break;
            case R.id.finish_iv:
                finish();
                break;
            case R.id.tv_choose_country:
                // Passes only "ko-kr" or "zh-cn" to the picker, based on the current tag.
                CountryActivity.startCountryActivityForResult(this, TextUtils.equals((String) mChooseCountrytv.getTag(), "ko-kr") ? "ko-kr" : "zh-cn");
                break;
            // Same account checks as registering, but without the code and password checks, since
            // a code can be requested before either is filled in.
            case R.id.tv_send_verification_code:
                if (TextUtils.isEmpty(accountNumberStr)) {
                    if(isCNVersion){
                        showToast(R.string.the_phone_number_can_not_be_empty);
                    }else {
                        showToast(R.string.email_not_empty);
                    }
                    return;
                }
                if(isCNVersion){
                    if(!MyUtils.checkTelNo(accountNumberStr)){
                        showToast(R.string.error_code_300027);
                        return;
                    }
                }else {
                    if(!MyUtils.checkMailNo(accountNumberStr)){
                        showToast(R.string.error_code_1004047);
                        return;
                    }
                }
                getVCodeNew(mAccountNumberEt.getText().toString().trim());
                break;
            case R.id.tv_user_protocol:
                Intent intent = new Intent(context, StationUseProtocolActivity.class);
                startActivity(intent);
                break;
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1099: 选择国家返回
        if (resultCode == 1099) {
            CountryListBean.CountryBean serializableExtra = ((CountryListBean.CountryBean) data.getSerializableExtra("countryType"));

            // Only abbr "KR" selects Korea and email mode; every other country switches to China
            // and phone mode, and tag, label, hint and isCNVersion change together.
            if (TextUtils.equals(serializableExtra.abbr, "KR")) {
                mChooseCountrytv.setText(R.string.south_korea);
                mChooseCountrytv.setTag("ko-kr");
                mAccountNumberEt.setHint("邮箱");
                isCNVersion  = false;
            } else {
                mChooseCountrytv.setText(R.string.china);
                mChooseCountrytv.setTag("zh-cn");
                mAccountNumberEt.setHint("手机号");
                isCNVersion = true;
            }
        }
    }

    /**
     * 展示用户头像
     * @param headUrl
     */
    private void showHeadImage(String headUrl) {

        DisplayImageOptions options;
        // The same default head image covers loading, an empty URI and a failed load; images are
        // cached in memory and on disk and drawn with a corner radius of 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_default_head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.square_default_head)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.square_default_head)  // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(20))  // 设置成圆角图片
                .build();  // 创建配置过得DisplayImageOption对象

        ImageLoader.getInstance().displayImage(headUrl, mHeaderIv, options);

    }


}
