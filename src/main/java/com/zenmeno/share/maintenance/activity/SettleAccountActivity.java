/*
 * Shows the bill for one workshop appointment and lets the user pay, request an invoice or open
 * the station's location in a map app. onCreate reads the launch extras. initView then picks which
 * bottom button shows from the signOut mode and resolves the appointment id, and initData posts
 * that id with the current user's code and fills the screen from the response. The response also
 * sets the station coordinates, name, formatted total and promotion flag that onClick later hands
 * to the payment screen or the map launchers. onResume rechecks the static pay and invoice flags
 * on MyApplication so the buttons follow the payment outcome.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.adapter.StationCostAdapter;
import com.zenmeno.share.maintenance.bean.InServiceBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MapUtils;
import com.zenmeno.share.maintenance.utils.NumUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_service_car_num, tv_cost_work_station, tv_service_technician, tv_service_ws_name, tv_service_ws_location,
            tv_service_time, tv_station_cost_name, tv_station_cost_location, tv_service_start_time,
            tv_service_use_time, tv_service_refresh, tv_settle_account_total, tv_service_use_technician, tv_service_fee,
            tv_sign_out_tip;

    private MyListView lv_service_cost;
    private StationCostAdapter adapter;
    private Button btn_pay, btn_invoice;
    /**
     * signOut selects the button mode in initView; date, address and locationName are only shown
     * as fallback text when the bill request returns a non-zero code.
     */
    private String signOut, date, address, locationName;
    private List<InServiceBean.DataBean.FeeItemListBean> mList;
    /**
     * These start at zero so the location click reports an unknown location until the bill loads.
     * A successful response overwrites them.
     */
    private double wsLat = 0, wsLng = 0;
    /**
     * totalFee stays null until a successful response, and is passed to the payment screen as it
     * is at click time.
     */
    private String wsName = "", totalFee;
    /**
     * True only when the response's feeType is 1; forwarded to the payment screen.
     */
    private boolean is_trade_promotion;
    /**
     * Taken from the APPOINT_ID extra, or from the stored "appointid" preference when that extra
     * is empty.
     */
    private String appointId;
    public static final String APPOINT_ID = "appoint_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_account);
        initView(this, "服务清单");
        // Without extras all five fields stay null, so no button mode matches and appointId falls
        // back to the stored preference.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            signOut = bundle.getString("signOut");
            locationName = bundle.getString("locationName");
            date = bundle.getString("date");
            address = bundle.getString("address");
            appointId = bundle.getString(APPOINT_ID);
        }
        // initView must run before initData: it resolves appointId, which the request sends, and
        // binds the views the response callback writes to.
        initView();
        initData();
    }

    private void initView() {
        tv_service_car_num = findViewById(R.id.tv_service_car_num);
        tv_cost_work_station = findViewById(R.id.tv_cost_work_station);
        tv_service_technician = findViewById(R.id.tv_service_technician);
        tv_service_ws_name = findViewById(R.id.tv_service_ws_name);
        tv_service_ws_location = findViewById(R.id.tv_service_ws_location);
        tv_service_time = findViewById(R.id.tv_service_time);
        tv_station_cost_name = findViewById(R.id.tv_station_cost_name);
        tv_station_cost_location = findViewById(R.id.tv_station_cost_location);
        tv_service_start_time = findViewById(R.id.tv_service_start_time);
        tv_service_use_time = findViewById(R.id.tv_service_use_time);
        tv_service_refresh = findViewById(R.id.tv_service_refresh);
        lv_service_cost = findViewById(R.id.lv_service_cost);
        tv_settle_account_total = findViewById(R.id.tv_settle_account_total);
        tv_service_use_technician = findViewById(R.id.tv_service_use_technician);
        tv_service_fee = findViewById(R.id.tv_service_fee);
        tv_sign_out_tip = findViewById(R.id.tv_sign_out_tip);
        // The fee label is forced visible while the technician line and the refresh control are
        // hidden and disabled regardless of the layout's defaults.
        tv_service_fee.setVisibility(View.VISIBLE);
        tv_service_use_technician.setVisibility(View.GONE);
        tv_service_refresh.setVisibility(View.GONE);
        tv_service_refresh.setEnabled(false);

        btn_pay = findViewById(R.id.btn_pay);
        btn_invoice = findViewById(R.id.btn_invoice);

        tv_service_ws_location.setOnClickListener(this);

        btn_pay.setOnClickListener(this);
        btn_invoice.setOnClickListener(this);
        // Both buttons start hidden; the signOut checks below reveal at most one of them.
        btn_pay.setVisibility(View.GONE);
        btn_invoice.setVisibility(View.GONE);
        tv_sign_out_tip.setText("您的业务完成后，请把设备都关闭了，收拾好个人物品，归位公共工具并离开站点后，点击离店关门，确认服务清单及支付您的场地与设备使用费用");
        // "payAmount" shows only the pay button, "goInvoice" swaps the tip text and shows only the
        // invoice button, and "havePayed" hides the tip and both buttons; any other or missing
        // value keeps the default tip with no buttons.
        if (!TextUtils.isEmpty(signOut) && signOut.equals("payAmount")) {
            tv_sign_out_tip.setVisibility(View.GONE);
            btn_invoice.setVisibility(View.GONE);
            btn_pay.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(signOut) && signOut.equals("goInvoice")) {
            tv_sign_out_tip.setText("本订单只能对场地及设备服务开取发票。");
            btn_pay.setVisibility(View.GONE);
            btn_invoice.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(signOut) && signOut.equals("havePayed")) {
            tv_sign_out_tip.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            btn_invoice.setVisibility(View.GONE);
        }
        System.out.println("账单预约ID : " + appointId);

        // An empty string is the preference default, so appointId can still be empty when the
        // request is sent.
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }
        // Starts as an empty list so it is never null before the response replaces it.
        mList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //支付成功
        if (MyApplication.isPayed && !MyApplication.isInvoiced) {
            //只显示立即开票按钮
            tv_sign_out_tip.setVisibility(View.VISIBLE);
            tv_sign_out_tip.setText("本订单只能对场地及设备服务开取发票。");
            btn_pay.setVisibility(View.GONE);
            btn_invoice.setVisibility(View.VISIBLE);
        } else if (MyApplication.isPayed && MyApplication.isInvoiced) {
            //隐藏提示文案与底部按钮，并将变量恢复为默认值
            tv_sign_out_tip.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            btn_invoice.setVisibility(View.GONE);
            // The flags are reset only in this branch, so the paid-but-not-invoiced state persists
            // across resumes and keeps showing the invoice button until both are true.
            MyApplication.isPayed = false;
            MyApplication.isInvoiced = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay://立即支付 跳转至支付界面
                Intent intent = new Intent(this, PayDepositActivity.class);
                // The payment screen receives the mode "totalPay", the formatted total, the
                // appointment id and the promotion flag.
                intent.putExtra("from", "totalPay");
                intent.putExtra("totalFee", totalFee);
                intent.putExtra("appoint_id", appointId);
                intent.putExtra("is_trade_promotion", is_trade_promotion);
                startActivity(intent);
                break;
            case R.id.btn_invoice://立即开票
                startActivity(new Intent(this, InvoiceActivity.class));
                break;
            case R.id.tv_service_ws_location:
                // Either coordinate being exactly zero counts as unknown; this also covers clicks
                // before the bill has loaded, since both start at zero.
                if (wsLng == 0 || wsLat == 0) {
                    Toast.makeText(this, "站点位置不明确，请确认", Toast.LENGTH_SHORT).show();
                } else {
                    // One map app is tried first when its package is detected; otherwise the other
                    // launcher runs, which itself falls back to a browser page.
                    if (isInstallByread("com.baidu.BaiduMap")) {
                        startBaiduMap();
                    } else {
                        startGaodeMap();
                    }
                }
                break;
        }
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        // With no logged-in user the login screen is opened and no request is sent; this screen
        // stays open with its empty labels.
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;

        }

        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("wsAppointId", appointId);
        // Sends mechanicCode and wsAppointId; the callback below fills the labels on success or
        // shows a message on failure.
        HttpRequest.post(this, "repair/appointment_work_shop/appoint_feeItem_list", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String responseString) {
                Log.e("获得费用清单数据 ： ", "responseString ： " + responseString);
                JSONObject json = null;
                try {
                    json = new JSONObject(responseString);
                    // The code is read from the raw JSON first so non-zero responses can be
                    // handled without mapping them to InServiceBean.
                    int code = json.getInt("code");
                    if (code == 0) {
                        InServiceBean bean = new Gson().fromJson(responseString, InServiceBean.class);
                        if (bean.getCode() == 0) {
                            if (!TextUtils.isEmpty(bean.getData().getPlate_no()))
                                tv_service_car_num.setText("车牌号码：" + bean.getData().getPlate_no());
                            else
                                tv_service_car_num.setText("车牌号码：没有车辆信息");
                            tv_cost_work_station.setText("预约工位：" + bean.getData().getWorkTypeName());
                            // The technician name comes from the logged-in user, not from the
                            // response.
                            tv_service_technician.setText("维修师傅：" + MyApplication.getInstance().user.getNick_name());
                            tv_service_ws_name.setText("维修站点：" + bean.getData().getWsName());
                            tv_service_time.setText("服务时间：" + bean.getData().getDate() + " " + bean.getData().getBeginTime() + "~" + bean.getData().getEndTime());
                            // The label set just above is replaced here: the first ten characters
                            // of the begin and end times are compared as the day. When they match,
                            // the day is shown once followed by each time's text from index 11,
                            // joined by "-"; otherwise both full values are joined by " 至 ".
                            String beginTime = bean.getData().getBeginTime();
                            String beginTime2 = bean.getData().getEndTime();
                            beginTime = beginTime.substring(0, 10);
                            beginTime2 = beginTime2.substring(0, 10);
                            if (beginTime.equals(beginTime2)) {
                                tv_service_time.setText(beginTime + " " + bean.getData().getBeginTime().substring(11) + "-" + bean.getData().getEndTime().substring(11));
                            } else {
                                tv_service_time.setText(bean.getData().getBeginTime() + " 至 " + bean.getData().getEndTime());
                            }
                            // Name and coordinates are kept for the map launchers used by the
                            // location click.
                            wsName = bean.getData().getWsName();
                            wsLat = bean.getData().getWsLatitude();
                            wsLng = bean.getData().getWsLongitude();
                            tv_service_start_time.setText("服务开始时间：" + bean.getData().getDate() + " " + bean.getData().getBeginTime());
                            tv_station_cost_location.setText(bean.getData().getAddress());
                            tv_service_use_time.setText("服务使用时长：" + bean.getData().getDuration());
                            tv_station_cost_name.setText(bean.getData().getWsName());
                            //保存费用返回值
                            MyApplication.getInstance().setFeeVal(bean.getData().getTotalFee());
                            totalFee = NumUtil.formatString(String.valueOf(bean.getData().getTotalFee()));
                            tv_settle_account_total.setText("￥" + totalFee);
                            is_trade_promotion = bean.getData().getFeeType() == 1;
                            mList = bean.getData().getFeeItemList();
                            // An empty fee list leaves the list view without an adapter, so no
                            // rows appear.
                            if (mList.size() > 0) {
                                adapter = new StationCostAdapter(SettleAccountActivity.this, mList, R.layout.item_cost_station);
                                lv_service_cost.setAdapter(adapter);
                            }
                        }
                    } else if (code == 1) {
                        // Code 1 fills the time, duration and station labels from the launch
                        // extras and shows the server's busi_msg; any other non-zero code does the
                        // same but shows msg.
                        tv_service_start_time.setText("服务开始时间：" + date);
                        tv_service_use_time.setText("服务使用时长：00.00.00");
                        tv_station_cost_name.setText(locationName);
                        tv_service_use_technician.setText(address);
                        showToast(json.getString("busi_msg"));
                    } else {
                        tv_service_start_time.setText("服务开始时间：" + date);
                        tv_service_use_time.setText("服务使用时长：00.00.00");
                        tv_station_cost_name.setText(locationName);
                        tv_service_use_technician.setText(address);
                        showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("网络请求异常");
                }
            }

            @Override
            public void myOnError(String e) {
                // Transport failures leave all labels unfilled and only show the same toast.
                showToast("网络请求异常");
            }
        });
    }

    private void startBaiduMap() {
        try {
            Intent intent = new Intent();
            // Builds a marker URI with the stored latitude and longitude and the station name as
            // both title and content.
            intent.setData(Uri.parse("baidumap://map/marker?location=" + wsLat + "," + wsLng +
                    "&title=" + wsName + "&content=" + wsName + "&traffic=off" +
                    "&src=andr.baidu.openAPIdemo"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startGaodeMap();
        }
    }

    private void startGaodeMap() {
        // The result is read as [latitude, longitude] and is used only in the URI for this app;
        // the browser fallback below gets the unconverted coordinates.
        double[] geocodes = MapUtils.bdToGd(wsLat, wsLng);
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
        viewIntent.setPackage("com.autonavi.minimap");
        String uri = "androidamap://viewMap?sourceApplication=appname&poiname=" + wsName + "&lat=" + geocodes[0] + "&lon=" + geocodes[1] + "&dev=0";

        Uri parse = Uri.parse(uri);
        viewIntent.setData(parse);
        // The intent is only fired when the app's package is detected; otherwise the browser
        // marker page opens.
        if (isInstallByread("com.autonavi.minimap")) {
            startActivity(viewIntent);
        } else {
            // Arguments follow the callee's order, longitude before latitude, and the station name
            // fills the src, title and content slots.
            openBrosserMarkerMap(context, wsLng, wsLat, wsName, wsName, wsName);
        }
    }

    private void openBrosserMarkerMap(Context context, double lng, double lat, String src, String name, String posname) {
        StringBuilder r = new StringBuilder();
        // The query lists latitude before longitude in location, then title, content, an html
        // output request and src, all appended without encoding.
        r.append("http://api.map.baidu.com/marker?");
        r.append("location=" + lat + "," + lng + "&");
        r.append("title=" + name + "&");
        r.append("content=" + posname + "&");
        r.append("output=html&");
        r.append("src=" + src);
        Uri uri = Uri.parse(r.toString());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Opens through the passed context, so any activity that can view the web URI handles it.
        context.startActivity(it);
    }

    /**
     * 判断手机中是否安装有地图软件
     *
     * @param packageName
     * @return true 已安装
     */
    private boolean isInstallByread(String packageName) {
        // A package counts as installed when its data directory path exists; no package-manager
        // query is made.
        return new File("/data/data/" + packageName).exists();
    }
}
