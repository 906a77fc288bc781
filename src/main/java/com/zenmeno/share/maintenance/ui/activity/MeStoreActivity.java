/*
 * Shows the mechanic's workstation menu: a title bar with a back arrow and a homepage link, and
 * rows that open appointments, service orders and a message web page. onCreate sets the click
 * listener and then requests the user's details. The unitId and user_id in that answer are the
 * state the two web-page links need, so those taps work only after the request has succeeded. The
 * appointment and service order rows open native screens and do not depend on it.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.UserInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.HashMap;
import java.util.Map;

public class MeStoreActivity extends BaseActivity implements View.OnClickListener {

    private String isBusiness;
    private String user_id;
    private String unitId;

    /**
     * Static launcher for callers that only have a Context; no extras go on the intent, since the
     * screen fetches what it needs itself.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MeStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_store);
        // Listeners are set before the request starts, so taps that come earlier reach the null
        // checks in onClick.
        initVIew();
        getUserInfo();
    }

    private void initVIew() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.right_title_ll).setOnClickListener(this);
        findViewById(R.id.rl_customer_appointment).setOnClickListener(this);
        findViewById(R.id.rl_service_order).setOnClickListener(this);
        findViewById(R.id.rl_evaluate).setOnClickListener(this);
        findViewById(R.id.rl_data).setOnClickListener(this);
        TextView titleTV = findViewById(R.id.title_tv);
        TextView rightTitleTV = findViewById(R.id.right_title);
        titleTV.setText("工位信息");
        rightTitleTV.setText("主页");
        rightTitleTV.setTextColor(Color.parseColor("#0072FF"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back_iv) {
            finish();
        } else if (v.getId() == R.id.right_title_ll) {
            MyApplication.getUser_2();
            // unitId comes from getUserInfo. If that request has not returned yet, the tap only
            // shows a message.
            if (unitId == null) {
                showToast(R.string.loading);
                return;
            }
            // Homepage link keyed by the unit id from getUserInfo; the page is opened with an
            // empty title.
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/merchants?unitId=" + unitId;
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(url);
            entity.setTitle("");
            GoloIntentManager.startBusinessHomepageWebView(this, entity);
        } else if (v.getId() == R.id.rl_customer_appointment) {
            CustomerAppointmentActivity.startActivity(this);

        } else if (v.getId() == R.id.rl_service_order) {
            Intent appointmentIntent = new Intent(this, ServiceOrderActivity.class);
            startActivity(appointmentIntent);
        } else if (v.getId() == R.id.rl_evaluate) {
            // 评价列表暂无操作
        } else if (v.getId() == R.id.rl_data) {
            MyApplication.getUser_2();
            // user_id has the same dependency, and the tap only shows a message until getUserInfo
            // succeeds.
            if (user_id == null) {
                showToast(R.string.loading);
                return;
            }
            // The message page is keyed by the user_id returned in the response, not by the id
            // sent in the request.
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/message?mechanicCode=" + user_id;
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(url);
            entity.setTitle("工位信息");
            GoloIntentManager.startCommonWebView(MeStoreActivity.this, entity);
        }
    }

    /**
     * 获取用户详细信息
     */
    private void getUserInfo() {
        Map<String, String> getUserInfoMap = new HashMap<>();
        // The request is keyed by the id held on the application instance; the ids used later come
        // from the response.
        getUserInfoMap.put("user_id", MyApplication.getInstance().USER_ID);
        HttpRequest.post(this, "repair/user/getUserInfo", getUserInfoMap, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e(TAG, "getUserInfo: " + response);

                try {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(response, UserInfo.class);

                    // Only code 0 fills the fields; a null data object would throw into the catch
                    // below and leave them unset.
                    if ("0".equals(userInfo.getCode())) {
                        Log.d(TAG, "success");
                        UserInfoBean data = userInfo.getData();
                        isBusiness = data.getIsBusiness();
                        user_id = data.getUser_id();
                        unitId = data.getUnitId();
                    } else if ("1".equals(userInfo.getCode())) {
                        showToast(userInfo.getBusi_msg());
                    } else {
                        showToast(userInfo.getBusi_msg());
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and getUserInfo runs once from onCreate, so
                    // the link taps keep showing the loading message for the life of this screen.
                    e.printStackTrace();
                    Log.d("getUserInfo", String.valueOf(e.getMessage()));
                }
            }

            // Request errors show a message and the fields keep whatever they held before.
            @Override
            public void myOnError(String error) {
                Log.e(TAG, "getUserInfo error: " + error);
                showToast(R.string.net_request_error);
            }
        });

    }

}
