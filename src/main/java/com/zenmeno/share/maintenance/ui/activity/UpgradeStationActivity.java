/*
 * Lets a user upgrade one station, whose id arrives as the "unitId" intent extra, to a paid grade,
 * or bind a diagnostic serial number to it. On create, the grade tiers are fetched and shown in a
 * two-column grid, with the first tier selected. Tapping a tier changes which tier is highlighted,
 * the grade string, the payment label, the privilege grid and the five tv_bg highlights. Typing a
 * 12-character serial sends it to the server for checking, and the reply sets isFlag. Both buttons
 * refuse to go on until the serial is verified. Payment posts an order, runs the Alipay PayTask on
 * a worker thread, and hands the result back through mHandler on the UI thread.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.StationAmountAdapter;
import com.zenmeno.share.maintenance.adapter.StationPrivilegeAdapter;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.UpgradeStationBean;
import com.zenmeno.share.maintenance.bean.UpgradeUnitBean;
import com.zenmeno.share.maintenance.bean.VerifySerialBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 升级小微站
 */
public class UpgradeStationActivity extends BaseActivity {

    private final int[] members = {R.mipmap.member1,R.mipmap.member2,R.mipmap.member3,R.mipmap.member4};

    private ImageView imageUrl;
    private TextView name;
    private TextView privilege;
    private LinearLayout left_back_iv;
    private TextView tv_bg0;
    private TextView tv_bg1;
    private TextView tv_bg2;
    private TextView tv_bg3;
    private TextView tv_bg4;

    private RecyclerView mRecyclerViewAmount;
    private RecyclerView mRecyclerViewPrivilege;

    /**
     * Backing list of amountAdapter. The adapter holds this same list, so it is cleared and
     * refilled in place and followed by notifyDataSetChanged rather than being reassigned.
     */
    private ArrayList<UpgradeStationBean.GradeListBean> gradeList = new ArrayList<>();
    /**
     * Backing list of stationprivilegeAdapter, refilled in place with the privileges of the
     * currently selected grade.
     */
    private ArrayList<UpgradeStationBean.PrivilegeList> privilegeList = new ArrayList<>();

    private StationAmountAdapter amountAdapter;
    private StationPrivilegeAdapter stationprivilegeAdapter;

    /**
     * Icons are assigned by position: privilege entry i gets Icons[i]. Index 0 gets icon_station1,
     * and so on up to index 3, which gets icon_station4.
     */
    private final int[] Icons = {R.mipmap.icon_station1,R.mipmap.icon_station2,R.mipmap.icon_station3,R.mipmap.icon_station4};
    private EditText serial_no;
    private Button payment;
    /**
     * Re-read from the input, trimmed, on every button click.
     */
    private String serialNo;//序列号
    /**
     * Station id from the intent. It is sent as "workId" when loading grades, when paying and when
     * binding.
     */
    private String unitId;
    /**
     * String form of the selected tier's grade number, for example grade 2 becomes "2". It is set
     * from the first tier after loading and on every tap, and sent as "grade" in the payment
     * request.
     */
    private String grade;
    //设备序列号合法 默认false
    private boolean isFlag = false;
    /**
     * Hidden on every tier tap and shown again only when grade 0 is tapped.
     */
    private Button btn_determine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_station);

        // From API 21, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        unitId = getIntent().getStringExtra("unitId");
        // init must run before the fetch, because the response callback writes into the views and
        // adapters that init creates.
        init();
        getGradeAmount(unitId);

    }
    private void init() {
        imageUrl = findViewById(R.id.imageUrl);
        name = findViewById(R.id.name);
        privilege = findViewById(R.id.privilege);
        tv_bg0 = findViewById(R.id.tv_bg0);
        tv_bg1 = findViewById(R.id.tv_bg1);
        tv_bg2 = findViewById(R.id.tv_bg2);
        tv_bg3 = findViewById(R.id.tv_bg3);
        tv_bg4 = findViewById(R.id.tv_bg4);
        btn_determine = (Button) findViewById(R.id.btn_determine);
        // An empty serial simply closes the screen. Otherwise the same three checks as the payment
        // button apply before the serial is bound.
        btn_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialNo = serial_no.getText().toString().trim();
                if(TextUtils.isEmpty(serialNo)){
                    finish();
                }else if(serialNo.length() != 12){
                    showToast("请输入12位的序列号");
                }else if (!isFlag){
                    showToast("诊断序列号不存在");
                }else{
                    bandingSerialNo(serialNo);
                }
            }
        });

        // Taps on the areas outside the input hide the soft keyboard.
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {//输入框外区域点击
            @Override
            public void onClick(View v) {
                closeSoftInput(UpgradeStationActivity.this,serial_no);
            }
        });
        findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {//输入框外区域点击
            @Override
            public void onClick(View v) {
                closeSoftInput(UpgradeStationActivity.this,serial_no);
            }
        });
        // tv_bg1 starts highlighted. The highlight only moves when a tier is tapped; the initial
        // load does not change it.
        tv_bg1.setSelected(true);

        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerViewAmount = (RecyclerView) findViewById(R.id.mRecyclerViewAmount);
        mRecyclerViewAmount.setLayoutManager(new GridLayoutManager(this, 2));
        amountAdapter = new StationAmountAdapter(R.layout.item_station_amount, gradeList);
        mRecyclerViewAmount.setAdapter(amountAdapter);


        // Single selection: every tier is cleared, and then the tapped one is marked.
        amountAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UpgradeStationBean.GradeListBean bean = (UpgradeStationBean.GradeListBean) adapter.getItem(position);
                ArrayList<UpgradeStationBean.GradeListBean> grades = (ArrayList<UpgradeStationBean.GradeListBean>) adapter.getData();
                Iterator iterator = grades.iterator();
                while(iterator.hasNext()) {
                    UpgradeStationBean.GradeListBean gradeList = (UpgradeStationBean.GradeListBean)iterator.next();
                    gradeList.isSelected = false;
                }

                // The loop has just cleared the tapped item, so this toggle always leaves it
                // selected.
                bean.isSelected = !bean.isSelected;
                grade = bean.grade+"";
                // For example, an amount of 199 gives the label "支付 ￥199 升级工位".
                payment.setText("支付 ￥"+bean.amount+" 升级工位");
                amountAdapter.notifyDataSetChanged();

                // The tapped tier's privileges replace the shared list, and icons are reassigned
                // by index before the adapter is notified.
                privilegeList.clear();
                privilegeList.addAll(bean.privilegeList);
                for (int i=privilegeList.size()-1; i >=0; i--) {
                    privilegeList.get(i).icon_station = Icons[i];
                }
                stationprivilegeAdapter.notifyDataSetChanged();
                // Hidden first, so that only the grade 0 branch below shows it again.
                btn_determine.setVisibility(View.GONE);

                // Grades 0 to 4 each set the label, the start drawable and exactly one of
                // tv_bg0..tv_bg4 as selected. Any other grade value leaves the label and
                // highlights as they were. The relative-drawable call is why the listener is
                // annotated for API 17.
                if(bean.grade==0){
                    privilege.setText("普通工位特权");
                    privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member0,0,0,0);
                    tv_bg0.setSelected(true);
                    tv_bg1.setSelected(false);
                    tv_bg2.setSelected(false);
                    tv_bg3.setSelected(false);
                    tv_bg4.setSelected(false);
                    btn_determine.setVisibility(View.VISIBLE);
                }else if(bean.grade == 1){
                    privilege.setText("银卡工位特权");
                    privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member1,0,0,0);
                    tv_bg0.setSelected(false);
                    tv_bg1.setSelected(true);
                    tv_bg2.setSelected(false);
                    tv_bg3.setSelected(false);
                    tv_bg4.setSelected(false);
                }else if(bean.grade == 2){
                    privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member2,0,0,0);
                    privilege.setText("金卡工位特权");
                    tv_bg0.setSelected(false);
                    tv_bg1.setSelected(false);
                    tv_bg2.setSelected(true);
                    tv_bg3.setSelected(false);
                    tv_bg4.setSelected(false);
                }else if(bean.grade == 3){
                    privilege.setText("钻石工位特权");
                    privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member3,0,0,0);
                    tv_bg0.setSelected(false);
                    tv_bg1.setSelected(false);
                    tv_bg2.setSelected(false);
                    tv_bg3.setSelected(true);
                    tv_bg4.setSelected(false);
                }else if(bean.grade == 4){
                    privilege.setText("至尊工位特权");
                    privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member4,0,0,0);
                    tv_bg0.setSelected(false);
                    tv_bg1.setSelected(false);
                    tv_bg2.setSelected(false);
                    tv_bg3.setSelected(false);
                    tv_bg4.setSelected(true);
                }

            }
        });

        // Privilege grid, also two columns. Tapping an item only hides the keyboard.
        mRecyclerViewPrivilege = (RecyclerView) findViewById(R.id.mRecyclerViewPrivilege);
        mRecyclerViewPrivilege.setLayoutManager(new GridLayoutManager(this, 2));
        stationprivilegeAdapter = new StationPrivilegeAdapter(R.layout.item_station_privilege, privilegeList);
        mRecyclerViewPrivilege.setAdapter(stationprivilegeAdapter);
        stationprivilegeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                closeSoftInput(UpgradeStationActivity.this,serial_no);
            }
        });
        // Assigned after the click listeners above are registered. Those listeners read serial_no
        // only when clicked, so it is set by then.
        serial_no = (EditText) findViewById(R.id.serial_no);
        serial_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires after every edit whose untrimmed text is exactly 12 characters. isFlag is
                // cleared first, so a serial that was verified earlier does not count while the
                // new check is in flight. Shorter or longer text sends no request.
                if(editable.toString().length()==12){
                    isFlag = false;
                    verifySerialNo(editable.toString());
                }
            }
        });

        payment = (Button) findViewById(R.id.payment);

        // Checks run in order: empty, then wrong length, then not verified. Only a 12-character
        // verified serial reaches the Alipay order.
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                serialNo = serial_no.getText().toString().trim();
                if(TextUtils.isEmpty(serialNo)) {
                    showToast("请输入诊断仪的序列号");
                }else if(serialNo.length() != 12){
                    showToast("请输入12位的序列号");
                }else if (!isFlag){
                    showToast("诊断序列号不存在");
                }else{
                    upgradeUnitAlipay(serialNo);
                }
            }
        });
    }

    /**
     * 校验诊断序列号是否存在
     */
    public void verifySerialNo(String serialNo){
        // The mechanic code comes from the logged-in user held by MyApplication.
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.user.getUser_id());
        params.put("serialNo", serialNo);
        HttpRequest.post(this, "repair/deviceType/verifySerialNo", params, false, new MyStringCallback() {
            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void myResponse(String response) {
                Log.i(TAG,"WORKER_ORDER_INFO---- "+response);
                try{
                    VerifySerialBean bean = new Gson().fromJson(response,VerifySerialBean.class);
                    // The reply is ignored if the input no longer holds the serial that was sent.
                    // For example, if A was typed, then changed to B, a late reply for A cannot
                    // mark B as valid.
                    if (!serialNo.equals(serial_no.getText().toString())) {
                        return;
                    }
                    // Code "0" with flag 0 marks the serial valid, and any other flag warns that
                    // it does not exist. Every other code shows busi_msg. Parse errors or missing
                    // fields land in the catch and are only logged.
                    if("0".equals(bean.code)){
                        if(bean.data.flag == 0){
                            isFlag = true;
                        }else {
                            isFlag = false;
                            showToast("诊断序列号不存在");
                        }

                    }else if("1".equals(bean.code)){
                        showToast(bean.busi_msg);
                    }else{
                        showToast(bean.busi_msg);
                    }
                }catch (Exception e){
                    Log.i(TAG,"WORKER_ORDER_INFO--- "+e.getMessage());
                }
            }

            @Override
            public void myOnError(String err_json) {
                Log.i(TAG,"WORKER_ORDER_INFO--- "+err_json);
            }
        });

    }

    /**
     * 获取工位各等级的升级金额及特权
     */
    public void getGradeAmount(String workId){
        // The station id is sent as "workId" together with the mechanic code.
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.user.getUser_id());
        params.put("workId", workId);
        HttpRequest.get(this, "repair/unitWork/getGradeAmount", params, true, new MyStringCallback() {
            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void myResponse(String response) {
                Log.i(TAG,"WORKER_ORDER_INFO "+response);
                try{
                    UpgradeStationBean bean = new Gson().fromJson(response,UpgradeStationBean.class);
                    if("0".equals(bean.code)){
                        UpgradeStationBean.UpgradeBean upgradeBean = bean.data;
                        UpgradeStationBean.WorkBean workBean = upgradeBean.work;
                        // A null or empty serial becomes "". A stored 12-character serial also
                        // triggers the text watcher, so it gets verified automatically.
                        serial_no.setText(TextUtils.isEmpty(workBean.serialNo)?"":workBean.serialNo);
                        ImageLoad.imageDefaultLoad(workBean.imageUrl,imageUrl,R.mipmap.default_station_icon);
                        name.setText(workBean.name);
                        gradeList.clear();
                        ArrayList<UpgradeStationBean.GradeListBean> gradeListBeans = upgradeBean.gradeList;
                        // Only index 0 ends up selected, so the first tier is the default choice;
                        // the direction of the loop does not matter.
                        for (int i=gradeListBeans.size()-1; i >=0; i--) {
                            gradeListBeans.get(i).isSelected = false;
                            if (i==0){
                                gradeListBeans.get(i).isSelected = true;
                            }
                        }
                        gradeList.addAll(gradeListBeans);
                        amountAdapter.notifyDataSetChanged();

                        // The first tier sets the initial grade, label and privileges. With an
                        // empty tier list, get(0) throws, and the catch below only logs it.
                        UpgradeStationBean.GradeListBean bean2 = gradeList.get(0);
                        grade = bean2.grade+"";
                        payment.setText("支付 ￥"+bean2.amount+" 升级工位");

                        // Same privilege refresh as the tier tap: replace the list in place,
                        // reassign icons by index, then notify the adapter.
                        privilegeList.clear();
                        privilegeList.addAll(bean2.privilegeList);
                        for (int i=privilegeList.size()-1; i >=0; i--) {
                            privilegeList.get(i).icon_station = Icons[i];
                        }
                        stationprivilegeAdapter.notifyDataSetChanged();
                    }else if("1".equals(bean.code)){
                        showToast(bean.busi_msg);
                    }else{
                        showToast(bean.busi_msg);
                    }
                }catch (Exception e){
                    Log.i(TAG,"WORKER_ORDER_INFO_Exception"+e.getMessage());
                }
            }

            @Override
            public void myOnError(String err_json) {
                Log.i(TAG,"WORKER_ORDER_INFO"+err_json);
            }
        });

    }


    /**
     * 升级小微站支付宝支付
     * 各版本升级：
     *  0:普通
     *  1:银卡
     *  2:金卡
     *  3:钻石
     *  4:至尊
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during activity construction on the main thread, so the no-argument Handler uses the
     * main looper. Its messages are therefore handled on the UI thread, where toasts and finish
     * are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only messages with SDK_PAY_FLAG are handled; any other what value is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" shows success and closes the screen. Any other status shows
                    // the SDK memo and keeps the screen open, so the user can pay again.
                    String resultStatus = payResult.getResultStatus();
                    Log.d(TAG, "handleMessage: "+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(context, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Unlike the other requests here, mechanicCode comes from MyApplication.getUserId_2(). The
     * station id, the checked serial and the selected grade string are sent with it.
     */
    private void upgradeUnitAlipay(String serialNo) {
        Map<String,String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.getUserId_2());
        params.put("workId", unitId);
        params.put("serialNo", serialNo);
        params.put("grade", grade);
        HttpRequest.post(UpgradeStationActivity.this, "repair/shareDevicePay/upgradeUnitAlipay", params,
                true, new MyStringCallback() {
                    @Override
                    public void onNetworkUnavailable() {

                    }

                    @Override
                    public void myOnError(String err_json) {
                        Log.i(TAG,"UPGRADE_UNIT_ALIPAY"+err_json);

                    }

                    @Override
                    public void myResponse(String response) {
                        Log.i(TAG,"UPGRADE_UNIT_ALIPAY "+response);
                        try {
                            final UpgradeUnitBean upgradeUnitBean = new Gson().fromJson(response, UpgradeUnitBean.class);
                            // On code "0", the order string payInfo.alipayAPPStr is passed to
                            // PayTask.payV2 on a new thread. payV2 blocks until the user leaves
                            // the Alipay flow, and true asks it to show its loading view.
                            if("0".equals(upgradeUnitBean.code)){
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d(TAG, "run:  upgradeUnitAlipay" + upgradeUnitBean.data.payInfo.alipayAPPStr);
                                        PayTask alipay = new PayTask(UpgradeStationActivity.this);
                                        Map<String, String> result = alipay.payV2(upgradeUnitBean.data.payInfo.alipayAPPStr, true);
                                        PayResult payResult = new PayResult(result);
                                        Log.d(TAG, "run:payResult.getResultStatus()= " + payResult.toString());

                                        // The raw result map is posted to mHandler under
                                        // SDK_PAY_FLAG, and handleMessage rebuilds a PayResult
                                        // from it on the UI thread.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else if ("1".equals(upgradeUnitBean.code)) {
                                showToast(upgradeUnitBean.busi_msg);
                            } else {
                                showToast(upgradeUnitBean.busi_msg);
                            }
                        }catch(Exception e){
                            Log.i(TAG,"UPGRADE_UNIT_ALIPAY"+e.getMessage());
                        }
                    }
                });
    }

    /**
     * On ACTION_DOWN, hides the keyboard attached to the focused view. Any exception, such as
     * getCurrentFocus returning null when nothing has focus, is swallowed, and the event always
     * goes on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            //触摸屏幕时，隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }catch (Exception ex){
        }
        return super.onTouchEvent(event);
    }


    /**
     * 隐藏软件盘
     */
    public static void closeSoftInput(Context context, View view) {
        try{
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception ex){
        }

    }


    /**
     * 绑定序列号
     */
    public void bandingSerialNo(String serialNo){
        // The user id, serial and station id go both in the body map and in the path.
        Map map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("serialNo", serialNo);
        map.put("workId", unitId);
        // For example, user "u1", serial "ABCDEFGHIJKL" and station "7" give the path
        // repair/unitWork/bandingSerialNo/u1/ABCDEFGHIJKL/7.
        HttpRequest.post(this, "repair/unitWork/bandingSerialNo/"+MyApplication.user.getUser_id()+"/"+serialNo
                +"/"+unitId, map, false, new MyStringCallback() {
            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void myResponse(String response) {
                Log.i(TAG,"WORKER_ORDER_INFO---- "+response);
                try{
                    BaseBean baseBean = new Gson().fromJson(response,BaseBean.class);
                    // Here code is compared as a number, while the other replies compare it to the
                    // string "0". Success shows a toast and closes the screen; other codes show
                    // busi_msg.
                    if(baseBean.code == 0){
                        showToast("绑定成功");
                        finish();
                    }else if(1 == baseBean.code){
                        showToast(baseBean.busi_msg);
                    }else{
                        showToast(baseBean.busi_msg);
                    }
                }catch (Exception e){
                    Log.i(TAG,"WORKER_ORDER_INFO--- "+e.getMessage());
                }
            }

            @Override
            public void myOnError(String err_json) {
                Log.i(TAG,"WORKER_ORDER_INFO--- "+err_json);
            }
        });

    }

}
