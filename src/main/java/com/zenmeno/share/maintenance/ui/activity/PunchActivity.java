/*
 * Shows the clock-in screen. It has a live HH:mm:ss clock, one of three panels chosen from the
 * user's role and the caller's distance, and a tap target that posts the current position to the
 * clock-in endpoint. onCreate wires the views, picks the panel, restarts location updates and
 * starts a one-second timer. onLocation writes each fix into MyApplication's static longitude and
 * latitude, which clockIn later sends with the user id and the unit_id extra. The panel is chosen
 * again on every resume, and onDestroy stops the timer.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Description:打卡界面
 */
public class PunchActivity extends BaseActivity implements View.OnClickListener, LocationUtil.LocationCallBack {

    /**
     * Exactly one of these three panels is visible at a time; initData decides which.
     */
    private LinearLayout ll_type1, ll_type2, ll_type3;
    private boolean isFlag = false;
    /**
     * Distance extra kept as a string; initData parses it as an int only for role type "1".
     */
    private String distance;
    private TextView tv_time;
    private Date date;
    private SimpleDateFormat simpleDateFormat;
    private ImageView icon_annular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch);
        ((TextView) findViewById(R.id.title_tv)).setText("打卡");
        Intent intent = getIntent();
        distance = intent.getStringExtra("distance");
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PunchActivity.this.finish();
            }
        });

        ll_type1 = (LinearLayout) findViewById(R.id.ll_type1);
        ll_type2 = (LinearLayout) findViewById(R.id.ll_type2);
        ll_type3 = (LinearLayout) findViewById(R.id.ll_type3);
        tv_time = (TextView) findViewById(R.id.tv_time);
        icon_annular = (ImageView)findViewById(R.id.icon_annular);
        findViewById(R.id.rl_clock).setOnClickListener(this);
        findViewById(R.id.tv_go).setOnClickListener(this);
        initData();

        // Stops any running request first, then starts a new one with this activity as the
        // callback, so each fix lands in onLocation.
        LocationUtil.getInstance().stopLocate();
        LocationUtil.getInstance().locate(this, this);

        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        date = new Date(System.currentTimeMillis());
        // The first time is drawn immediately so the label is not blank for the second before the
        // first tick.
        tv_time.setText(simpleDateFormat.format(date));
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Redraws the clock and reposts itself one second later, so it keeps ticking until onDestroy
     * removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            date = new Date(System.currentTimeMillis());
            tv_time.setText(simpleDateFormat.format(date));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Built with the activity on the main thread, so the posted runnable may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so initData runs twice on first start; each later resume
        // re-reads the user from MyApplication.
        initData();
    }

    private void initData() {
        UserInfoBean user = MyApplication.getInstance().getUser_2();
        if ("1".equals(user.roleType)) {
            //技师
            if (Integer.parseInt(distance) <= 200) {
                ll_type1.setVisibility(View.GONE);
                ll_type2.setVisibility(View.GONE);
                ll_type3.setVisibility(View.VISIBLE);
                icon_annular.setImageResource(R.mipmap.annular_select);
            } else {
                icon_annular.setImageResource(R.mipmap.annular_notselect);
                ll_type1.setVisibility(View.VISIBLE);
                ll_type2.setVisibility(View.GONE);
                ll_type3.setVisibility(View.GONE);
            }
        } else {
            // 其他人
            icon_annular.setImageResource(R.mipmap.annular_notselect);
            ll_type2.setVisibility(View.VISIBLE);
            ll_type1.setVisibility(View.GONE);
            ll_type3.setVisibility(View.GONE);

        }

        double longitude = MyApplication.longitude;
        double latitude = MyApplication.latitude;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager;
        try {

            inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            // Hides the keyboard on a touch-down that no view consumed. When nothing has focus,
            // getCurrentFocus() returns null and the catch swallows the exception, so the event
            // still reaches the superclass.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus().getWindowToken() != null)) {
                inputMethodManager
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent. tv_go opens role selection titled "选择身份".
        if (v.getId() == R.id.tv_go) {
            SelectRolesActivity.jumpStartActivity(this, "选择身份");
            //执行跳转逻辑
        }
        if (v.getId() == R.id.rl_clock) {
            // unit_id is read from the launching intent at click time, not stored in onCreate.
            String unit_id = getIntent().getStringExtra("unit_id");
            clockIn(unit_id);
        }

    }

    @Override
    public void onLocation(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        MyApplication.longitude = longitude;
        MyApplication.latitude = latitude;
    }

    /**
     * @param id 单位Id
     * @describtion 打卡
     */
    private void clockIn(String id) {
        Map<String, String> map = new HashMap<>();
        // Coordinates go out as Java double strings, e.g. 116.404 becomes "116.404". Before any
        // fix arrives they are whatever MyApplication already holds.
        map.put("longitude", String.valueOf(MyApplication.longitude));
        map.put("latitude", String.valueOf(MyApplication.latitude));
        map.put("mechanicCode", String.valueOf(MyApplication.getInstance().getUserId_2()));
        map.put("unit_id", id);

        HttpRequest.post(this, "repair/appUser/clockIn",
                map, false, new MyStringCallback() {
                    @Override
                    public void myResponse(String response) {
                        try {
                            UnitAllBean bean = new Gson().fromJson(response, UnitAllBean.class);
                            // Code "0" is success. Any other code shows the server's busi_msg, and
                            // a response Gson cannot parse only prints its stack trace.
                            if ("0".equals(bean.code)) {
                                showToast("打卡成功");
                            } else if ("1".equals(bean.code)) {
                                showToast(bean.busi_msg);
                            } else {
                                showToast(bean.busi_msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void myOnError(String response) {
                        // Transport failures get the generic network-error toast.
                        showToast(R.string.net_request_error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the self-reposting clock so it cannot touch views after
        // destroy. The next call drops anything else queued on this handler.
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
    }

}
