/*
 * Runs the workstation-upgrade screen: it reads a JSON "parameter" extra, shows the current grade,
 * loads the upgrade privileges and price, checks a 12-character diagnostic serial number against
 * the server and then starts an Alipay payment. onCreate wires the views, parses the extra into
 * workId and productId, and only then requests the grade amount, which fills privilegeList for the
 * grid adapter. Typing the twelfth character clears isFlag and sends a verify request; a matching
 * reply with flag 0 sets it back to true. The payment button pays only while isFlag is true. The
 * payment result comes back through mHandler on the main thread, which toasts and may close the
 * screen.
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
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.StationPrivilegeAdapter;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.ParameterBean;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.UpgradeStationBean;
import com.zenmeno.share.maintenance.bean.UpgradeUnitBean;
import com.zenmeno.share.maintenance.bean.VerifySerialBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the verification result and the request identifiers in fields, so the text watcher, the
 * HTTP callbacks and the payment button share state through this instance rather than through
 * parameters.
 */
public class UpgradeStationActivity1 extends BaseActivity {


    private final int[] members = {R.mipmap.member1, R.mipmap.member2, R.mipmap.member3, R.mipmap.member4};
    private ImageView imageUrl;
    private TextView name;
    private TextView privilege;
    private String mechanicCode;
    private String workId;
    private EditText serial_no;
    private Button payment;
    private String parameter;
    private LinearLayout left_back_iv;
    private RecyclerView mRecyclerViewPrivilege;
    private StationPrivilegeAdapter stationprivilegeAdapter;
    /**
     * Backs the privilege grid, because the adapter is built over this same list instance; its
     * contents are later filled in place by getGradeAmount and followed by notifyDataSetChanged.
     */
    private ArrayList<UpgradeStationBean.GradeListBean> gradeList = new ArrayList<>();
    private ArrayList<UpgradeStationBean.PrivilegeList> privilegeList = new ArrayList<>();
    /**
     * Supplies one icon per privilege by position, so at most four privileges can each receive an
     * icon.
     */
    private final int[] Icons = {R.mipmap.icon_station1, R.mipmap.icon_station2, R.mipmap.icon_station3, R.mipmap.icon_station4};
    /**
     * True only after the server has confirmed the serial that is currently typed; the payment
     * click handler reads it before any charge request is made.
     */
    private boolean isFlag = false;
    private String productId;
    private String serialNo;
    private String grade;


    /**
     * The annotation matches initData, which calls setCompoundDrawablesRelativeWithIntrinsicBounds
     * (API 17).
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_station1);
        // setStatusBarColor exists only from API 21. The layout flags let the content draw under
        // the status bar, and the transparent color then shows it through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置颜色透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        parameter = getIntent().getStringExtra("parameter");
        // The order matters: init must find the privilege view before initData writes to it, and
        // initData must set workId and productId before getGradeAmount sends them. If parsing
        // fails, both are still null when the request goes out.
        init();
        initData();
        getGradeAmount(workId, productId);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initData() {
        // Any parse failure, such as malformed JSON or a null extra, is swallowed here, so the
        // screen still opens with the layout's default grade text.
        try {
            Gson gson = new Gson();
            ParameterBean parameterBean = gson.fromJson(parameter, ParameterBean.class);
            mechanicCode = parameterBean.mechanicCode;
            productId = parameterBean.productId;
            workId = parameterBean.workId;
            // Grades 0 to 4 each pick a label and the matching memberN drawable on the start side.
            // Any other value leaves the view as the layout defined it.
            if (parameterBean.grade == 0) {
                privilege.setText("普通工位特权");
                privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member0, 0, 0, 0);
            } else if (parameterBean.grade == 1) {
                privilege.setText("银卡工位特权");
                privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member1, 0, 0, 0);
            } else if (parameterBean.grade == 2) {
                privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member2, 0, 0, 0);
                privilege.setText("金卡工位特权");
            } else if (parameterBean.grade == 3) {
                privilege.setText("钻石工位特权");
                privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member3, 0, 0, 0);
            } else if (parameterBean.grade == 4) {
                privilege.setText("至尊工位特权");
                privilege.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.member4, 0, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the views and installs every listener. It runs before any network call, so the
     * callbacks can always reach payment, serial_no and the adapter.
     */
    private void init() {
        imageUrl = findViewById(R.id.imageUrl);
        name = findViewById(R.id.name);
        privilege = findViewById(R.id.privilege);
        // Taps on the background, on this text and on grid items only dismiss the keyboard for the
        // serial field.
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSoftInput(UpgradeStationActivity1.this, serial_no);
            }
        });
        findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSoftInput(UpgradeStationActivity1.this, serial_no);
            }
        });
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerViewPrivilege = findViewById(R.id.mRecyclerViewPrivilege);
        // Shows the privileges in two columns.
        mRecyclerViewPrivilege.setLayoutManager(new GridLayoutManager(this, 2));
        stationprivilegeAdapter = new StationPrivilegeAdapter(R.layout.item_station_privilege, privilegeList);
        mRecyclerViewPrivilege.setAdapter(stationprivilegeAdapter);
        stationprivilegeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                closeSoftInput(UpgradeStationActivity1.this, serial_no);
            }
        });
        serial_no = findViewById(R.id.serial_no);
        // Only afterTextChanged acts, because verification needs the final text after the edit.
        serial_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The exact length is the trigger: each edit that leaves 12 characters clears
                // isFlag and sends one verify request. Shorter or longer text sends nothing.
                if (editable.toString().length() == 12) {
                    isFlag = false;
                    verifySerialNo(editable.toString());
                }

            }
        });
        payment = findViewById(R.id.payment);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (empty, then length, then the server flag), so each failure
                // shows its own toast and returns before any payment request is built.
                serialNo = serial_no.getText().toString().trim();
                if (TextUtils.isEmpty(serialNo)) {
                    showToast("请输入诊断仪的序列号");
                    return;
                }
                if (serialNo.length() != 12) {
                    showToast("请输入12位的序列号");
                    return;
                }
                // isFlag can only be true here if a verify reply for the current 12-character text
                // arrived with flag 0. If the reply has not come back yet, this shows the
                // not-found toast.
                if (!isFlag) {
                    showToast("诊断序列号不存在");
                } else {
                    upgradeUnitAlipay(serialNo);
                }

            }
        });
    }


    /**
     * Asks the server whether serial s exists for the logged-in user, then updates isFlag from the
     * reply. Several requests can be in flight while the user edits.
     */
    public void verifySerialNo(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("serialNo", s);
        HttpRequest.post(UpgradeStationActivity1.this, "repair/deviceType/verifySerialNo", map, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
                try {
                    Gson gson = new Gson();
                    VerifySerialBean verifySerialBean = gson.fromJson(response, VerifySerialBean.class);
                    // Drops a reply whose serial no longer matches the field. For example, typing
                    // "A…1", then changing it to "A…2", makes the late reply for "A…1" return
                    // here, so it cannot set isFlag for the wrong serial.
                    if (!s.equals(serial_no.getText().toString())) {
                        return;
                    }
                    // Only code "0" with flag 0 marks the serial valid. Any other code only shows
                    // the server's busi_msg and leaves isFlag as cleared by the text watcher.
                    if ("0".equals(verifySerialBean.code)) {
                        if (verifySerialBean.data.flag == 0) {
                            isFlag = true;
                        } else {
                            isFlag = false;
                            showToast("诊断序列号不存在");
                        }
                    } else if ("1".equals(verifySerialBean.code)) {
                        showToast(verifySerialBean.busi_msg);
                    } else {
                        showToast(verifySerialBean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }

    /**
     * Loads the privileges and the upgrade price for this work slot and product. It is called once
     * from onCreate, and its results drive the grid and the payment button label.
     */
    public void getGradeAmount(String workId, String productId) {
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("workId", workId);
        map.put("productId", productId);
        HttpRequest.get(UpgradeStationActivity1.this, "repair/unitWork/getGradeAmountByProductId", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO " + response);
                try {
                    Gson gson = new Gson();
                    UpgradeStationBean upgradeStationBean = gson.fromJson(response, UpgradeStationBean.class);
                    // On code "0", the reply's privilegeList is appended to the adapter's list.
                    // Other codes show busi_msg and leave the grid empty.
                    if ("0".equals(upgradeStationBean.code)) {
                        UpgradeStationBean.GradeMssage gradeMssage = upgradeStationBean.data.gradeMssage;
                        privilegeList.addAll(gradeMssage.privilegeList);
                        // Assigns icons by position from the end of the list down. For three
                        // privileges, indices 2, 1 and 0 receive Icons[2], Icons[1] and Icons[0].
                        // A fifth entry would index past Icons and throw, and the catch below
                        // would log it before the label and refresh below run.
                        for (int i = privilegeList.size() - 1; i >= 0; i--) {
                            privilegeList.get(i).icon_station = Icons[i];
                        }
                        // The amount from the server goes into the button text exactly as
                        // received, for example "支付 ￥99 升级工位".
                        payment.setText("支付 ￥" + gradeMssage.amount + " 升级工位");
                        stationprivilegeAdapter.notifyDataSetChanged();
                    } else if ("1".equals(upgradeStationBean.code)) {
                        showToast(upgradeStationBean.busi_msg);
                    } else {
                        showToast(upgradeStationBean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "WORKER_ORDER_INFO_Exception" + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "WORKER_ORDER_INFO" + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }

    /**
     * Asks the server for a signed Alipay order string for this serial, work slot and product,
     * then hands it to the Alipay SDK. Unlike the other requests, this one takes the mechanic code
     * from MyApplication.getUserId_2().
     */
    private void upgradeUnitAlipay(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("workId", workId);
        map.put("serialNo", s);
        map.put("productId", productId);
        HttpRequest.post(UpgradeStationActivity1.this, "repair/shareDevicePay/upgradeUnitAlipay", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "UPGRADE_UNIT_ALIPAY " + response);
                try {
                    Gson gson = new Gson();
                    UpgradeUnitBean upgradeUnitBean = gson.fromJson(response, UpgradeUnitBean.class);
                    // Only code "0" starts the payment. Other codes show busi_msg and nothing is
                    // charged.
                    if ("0".equals(upgradeUnitBean.code)) {

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                Log.d(TAG, "run:  upgradeUnitAlipay" + upgradeUnitBean.data.payInfo.alipayAPPStr);
                                // PayTask.payV2 blocks until the Alipay flow finishes, which is
                                // why this runs on its own thread. Its result map cannot touch the
                                // UI from here, so it is posted to mHandler.
                                PayTask alipay = new PayTask(UpgradeStationActivity1.this);
                                Map<String, String> result = alipay.payV2(upgradeUnitBean.data.payInfo.alipayAPPStr, true);

                                PayResult payResult = new PayResult(result);
                                Log.d(TAG, "run:payResult.getResultStatus()= " + payResult.toString());

                                // Tags the message with SDK_PAY_FLAG so handleMessage can tell it
                                // apart. The raw result map travels in obj and is re-parsed on the
                                // main thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        new Thread(payRunnable).start();
                    } else if ("1".equals(upgradeUnitBean.code)) {
                        showToast(upgradeUnitBean.busi_msg);
                    } else {
                        showToast(upgradeUnitBean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "UPGRADE_UNIT_ALIPAY" + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "UPGRADE_UNIT_ALIPAY" + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }


    /**
     * The single message type that mHandler handles; any other value falls to the default branch
     * and is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built while the activity is constructed on the main thread, so the handler is bound to the
     * main looper and handleMessage may show toasts and call finish.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.d(TAG, "handleMessage: " + resultStatus);
                    // On status "9000" the screen closes. On any other status it stays open with
                    // the SDK's memo shown, so the user can retry the payment.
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
                default:
                    break;
            }
        }
    };

    //点击其他空白区域，关闭软盘
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The activity receives only touches that no child view consumed. Pressing down on such an
        // area hides the keyboard for whichever view has focus.
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // When nothing has focus, getCurrentFocus() returns null and the resulting
                // exception is swallowed by the catch, so the event still reaches super.
                if (getCurrentFocus().getWindowToken() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * 关闭软盘
     */
    public static void closeSoftInput(Context context, View view) {
        // A null view is skipped. Flag 0 hides the keyboard without conditions, unlike
        // HIDE_NOT_ALWAYS in onTouchEvent.
        if (view != null) {
            try {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds serial s to this work slot for the logged-in user. On success it shows a toast and
     * closes the screen.
     */
    public void bandingSerialNo(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        map.put("serialNo", s);
        map.put("workId", workId);
        // The user id, serial and workId are sent twice, as path segments in the URL and again as
        // form fields in the map.
        HttpRequest.post(UpgradeStationActivity1.this, "repair/unitWork/bandingSerialNo/" + MyApplication.user.getUser_id() + "/" + s + "/" + workId, map, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                    // BaseBean.code is compared as a number here, while the other replies compare
                    // their code to the string "0". Any non-zero code shows busi_msg and keeps the
                    // screen open.
                    if (baseBean.code == 0) {
                        showToast("绑定成功");
                        finish();
                    } else if (1 == baseBean.code) {
                        showToast(baseBean.busi_msg);
                    } else {
                        showToast(baseBean.busi_msg);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }

}
