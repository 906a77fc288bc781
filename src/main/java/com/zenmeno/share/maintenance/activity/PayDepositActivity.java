/*
 * Lets the user pay a deposit, a total service fee or a shared-device fee by Alipay or WeChat Pay,
 * with the mode chosen by the "from" intent extra. onCreate reads the extras and stored fallbacks,
 * initView sets payItem and the visible rows, and the pay button calls payDeposit, whose server
 * reply holds either an Alipay order string or WeChat pay parameters. Alipay results come back
 * from a worker thread to mHandler as an SDK_PAY_FLAG message. WeChat results arrive as a
 * broadcast with action com.zenmeno.share.maintenance, which receiver reads. Both success paths
 * store the paid state and then route by from, and devicePay goes on to startDevice.
 */
package com.zenmeno.share.maintenance.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.bean.AliPayBean;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.PayInfo;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRule;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DiagAlertDialog;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：支付保证金页面
 */
public class PayDepositActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the appointment id; when it is absent or empty, onCreate falls back to
     * the id stored under "appointid".
     */
    public static final String APPOINT_ID = "appoint_id";
    /**
     * Used both by createWXAPI in onResume and by registerApp before each WeChat pay request, so
     * the two calls must keep the same value.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private ImageView iv_station_cost_alipay, iv_station_cost_wxpay;
    private LinearLayout ll_device_pay;
    private RelativeLayout rl_deposit_pay, rl_trade_promotion;
    private TextView deposit, tv_device_pay_name, tv_device_pay_time, tv_device_pay_money;
    private IWXAPI api;
    /**
     * Tag on the message the Alipay worker thread posts; it is the only message type mHandler acts
     * on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Route key from the caller; totalPay and devicePay change the screen and endpoint, while any
     * other value, null included, shows the deposit screen and decides where to go after paying.
     */
    private String from;
    private String depositFee;
    private String totalFee;
    private String deviceFee;
    private String appointId;
    private String ruleId;
    private boolean is_trade_promotion;
    /**
     * Sent as payItem: "1" for the deposit, "3" for the device fee and "4" for the total fee, set
     * in initView.
     */
    private String payItem;
    private ShareDeviceCastRule shareDeviceCastRule;
    private String shareDeviceNo;
    private DiagAlertDialog dialogDeviceStarted;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the result map that payV2 returned on the worker thread.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                Log.d(TAG, "handleMessage: " + resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Stored for every mode, not only the deposit, so a device or total-fee
                    // payment also marks the deposit as paid.
                    SharedPreference.getInstance().saveInt(PayDepositActivity.this, "deposit_state", 1);
                    SharedPreference.getInstance().saveBoolean(PayDepositActivity.this, "is_payment_deposit", true);
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    // After success, workStation opens MyWsReserveActivity, myReserve and wsMain
                    // just close, totalPay sets isPayed and closes, and an unknown or null from
                    // opens MainMapActivity.
                    if ("workStation".equals(from)) {
                        if (payItem != null && "1".equals(payItem)) {
                        }
                        Intent intent = new Intent(context, MyWsReserveActivity.class);
                        startActivity(intent);
                        finish();
                    } else if ("myReserve".equals(from)) {
                        if (payItem != null && "1".equals(payItem)) {
                        }
                        finish();
                    } else if ("wsMain".equals(from)) {
                        finish();
                    } else if ("totalPay".equals(from)) {
                        MyApplication.getInstance().isPayed = true;
                        finish();
                    } else if ("devicePay".equals(from)) {
                        MyApplication.getInstance().isPayed = true;
                        MyApplication.getInstance().isDevicePayed = true;
                        // Unlike the other branches this one does not finish; startDevice closes
                        // the page on error or leaves it to the started-device dialog.
                        startDevice(shareDeviceNo);
                    } else {
                        Intent intent = new Intent(context, MainMapActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Any other status shows the SDK memo and keeps the page open, so the user can
                    // press pay again.
                    Toast.makeText(context, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            totalFee = intent.getStringExtra("totalFee");
            deviceFee = intent.getStringExtra("deviceFee");
            ruleId = intent.getStringExtra("ruleId");
            appointId = intent.getStringExtra(APPOINT_ID);
            is_trade_promotion = intent.getBooleanExtra("is_trade_promotion", false);
            Log.e("PayDepositActivity", "from : " + from + "\ntotalFee : " + totalFee + "\ndeviceFee : " + deviceFee + "\nruleId : " + ruleId + "\nis_trade_promotion : " + is_trade_promotion);
        }
        setContentView(R.layout.activity_pay_deposit);
        // Defaults to "0", so the deposit row reads "¥0" when no amount has been stored.
        depositFee = SharedPreference.getInstance().getString(this, "deposit_amount", "0");
        System.out.println("支付预约id ： "+appointId);
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmeno.share.maintenance");
        // Registered here and unregistered in onDestroy, so WeChat results reach this page only
        // while it exists.
        context.registerReceiver(receiver, filter);
    }


    private void initView() {
        iv_station_cost_alipay = (ImageView) findViewById(R.id.iv_station_cost_alipay);
        iv_station_cost_wxpay = (ImageView) findViewById(R.id.iv_station_cost_wxpay);
        rl_deposit_pay = (RelativeLayout) findViewById(R.id.rl_deposit_pay);
        tv_device_pay_name = (TextView) findViewById(R.id.tv_device_pay_name);
        tv_device_pay_time = (TextView) findViewById(R.id.tv_device_pay_time);
        tv_device_pay_money = (TextView) findViewById(R.id.tv_device_pay_money);
        deposit = (TextView) findViewById(R.id.deposit);
        ll_device_pay = (LinearLayout) findViewById(R.id.ll_device_pay);
        rl_trade_promotion = (RelativeLayout) findViewById(R.id.rl_trade_promotion);
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wxpay).setOnClickListener(this);
        // Alipay is selected by default; onClick keeps exactly one of the two icons selected, and
        // payDeposit reads that selection to set payType.
        iv_station_cost_alipay.setSelected(true);
        // Total-fee mode hides the deposit row and the time field, shows totalFee, and shows the
        // promotion row only when is_trade_promotion was passed as true.
        if ("totalPay".equals(from)) {
            initView(this, R.string.share_service_pay);
            rl_deposit_pay.setVisibility(View.GONE);
            tv_device_pay_time.setVisibility(View.GONE);
            tv_device_pay_name.setText(R.string.share_service_pay_fee);
            tv_device_pay_money.setText("¥" + totalFee);
            payItem = "4";
            if (is_trade_promotion) {
                rl_trade_promotion.setVisibility(View.VISIBLE);
            } else {
                rl_trade_promotion.setVisibility(View.GONE);
            }
        } else if ("devicePay".equals(from)) {
            initView(this, R.string.device_pay);
            payItem = "3";
            // In devicePay mode this extra must be present, because getPrice is called on it at
            // once and getId is called in payDeposit.
            shareDeviceCastRule = (ShareDeviceCastRule) getIntent().getSerializableExtra("shareDeviceCastRule");
            shareDeviceNo = getIntent().getStringExtra("shareDeviceNo");
            rl_deposit_pay.setVisibility(View.GONE);
            tv_device_pay_time.setVisibility(View.GONE);
            tv_device_pay_name.setText(R.string.share_service_pay_fee);
            StringBuilder builder = new StringBuilder();
            builder.append(shareDeviceCastRule.getPrice());
            // 按币种追加货币单位
            switch (shareDeviceCastRule.getCurrencyType()) {
                case 0:
                    builder.append(context.getString(R.string.ren_min_bi));
                    break;
                case 1:
                    builder.append(" ").append(context.getString(R.string.eur));
                    break;
                case 2:
                    builder.append(" ").append(context.getString(R.string.dollar));
                    break;
                case 3:
                    builder.append(" ").append(context.getString(R.string.ruble));
                    break;
                case 4:
                    builder.append(context.getString(R.string.ri_yuan));
                    break;
            }

            tv_device_pay_money.setText(builder.toString());
        } else {
            initView(this, R.string.pay_deposit);
            ll_device_pay.setVisibility(View.GONE);
            payItem = "1";
            deposit.setText("¥" + depositFee);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat API object is rebuilt on each resume; genAndSendPay uses whichever instance
        // is current.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay:
                payDeposit();
                break;
            case R.id.rl_alipay:
                iv_station_cost_wxpay.setSelected(false);
                iv_station_cost_alipay.setSelected(true);
                break;
            case R.id.rl_wxpay:
                iv_station_cost_wxpay.setSelected(true);
                iv_station_cost_alipay.setSelected(false);
                break;
        }
    }

    private void payDeposit() {

        // Endpoint for the deposit and total fee; the devicePay branch below swaps it for the
        // device payment endpoint and adds the rule id.
        String url = "repair/appointment_work_shop/pay_busi";
        String mechanicCode = MyApplication.USER_ID;
        final Map<String, String> map = new HashMap<>();
        // wsAppointId is only sent when an id was found in the intent or in storage.
        if (!TextUtils.isEmpty(appointId)) {
            map.put("wsAppointId", appointId);
        }
        map.put("mechanicCode", mechanicCode);
        // payType "1" means Alipay and "2" means WeChat; the reply handler checks the same icon
        // again when the reply arrives to choose how to parse it.
        if (iv_station_cost_alipay.isSelected()) {//选的是支付宝
            map.put("payType", "1");
        } else {
            map.put("payType", "2");
        }

        if ("devicePay".equals(from)) {
            map.put("toolCostId", String.valueOf(shareDeviceCastRule.getId()));
            url = "repair/alipay/sdAppPay";
        }
        map.put("payItem", payItem);
        map.put("payMethod", "1");
        HttpRequest.post(this, url, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "myResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code "0" starts the payment; code "1" and any other code both end by showing
                    // busi_msg.
                    boolean isOperationSuccessful = "0".equals(jsonObject.getString("code"));
                    if (isOperationSuccessful) {
                        Gson gson = new Gson();
                        if (iv_station_cost_alipay.isSelected()) {
                            // For Alipay the whole reply is mapped to AliPayBean, and its orderId
                            // is kept in MyApplication before the SDK starts.
                            final AliPayBean aliPayBean = gson.fromJson(response, AliPayBean.class);
                            MyApplication.getInstance().setOrderId(aliPayBean.getData().getOrderId());
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    Log.d(TAG, "run:  aliPayBean" + aliPayBean.getData().getPayInfo().getAlipayAPPStr());
                                    // payV2 blocks until the user leaves the Alipay screen, so it
                                    // runs on payThread, and the result is passed back through
                                    // mHandler.
                                    PayTask alipay = new PayTask(PayDepositActivity.this);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(aliPayBean.getData().getPayInfo().getAlipayAPPStr(), true);
                                    PayResult payResult = new PayResult(result);
                                    Log.d(TAG, "run:payResult.getResultStatus()= " + payResult.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // For WeChat, data.payInfo is itself a JSON string, so it is parsed
                            // again into PayInfo before building the request.
                            JSONObject jsonPayData = jsonObject.getJSONObject("data");
                            MyApplication.getInstance().setOrderId(jsonPayData.getInt("orderId"));
                            String payInfo = jsonPayData.getString("payInfo");
                            Log.d(TAG, "myResponse: 请求成功");
                            PayInfo aliPayBean = gson.fromJson(payInfo, PayInfo.class);
                            genAndSendPay(aliPayBean);
                        }
                    } else {
                        boolean isError = "1".equals(jsonObject.getString("code"));
                        if (isError) {
                            Log.d(TAG, "myResponse: 错误" + response);
                            showToast(jsonObject.getString("busi_msg"));
                        } else {
                            showToast(jsonObject.getString("busi_msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    showToast("网络异常，请稍后重试！");
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                showToast("网络异常，请稍后重试！");
            }
        });

    }

    /**
     * Copies the server's WeChat parameters into a PayReq and sends it; a null PayInfo is ignored,
     * and the result comes later through receiver, not through a return value.
     */
    protected void genAndSendPay(PayInfo jsonPayData) {
        if (jsonPayData == null) {
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId = jsonPayData.getAppid();
        payReq.partnerId = jsonPayData.getPartnerid();
        payReq.prepayId = jsonPayData.getPrepayid();
        payReq.nonceStr = jsonPayData.getNoncestr();
        payReq.timeStamp = jsonPayData.getTimestamp();
        payReq.packageValue = jsonPayData.getPackageX();
        payReq.sign = jsonPayData.getSign();
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        api.registerApp(WX_APP_ID);
        // sendReq only hands the request to WeChat; the outcome arrives later as the errorcode
        // extra of a broadcast.
        api.sendReq(payReq);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Reads the WeChat result from the "errorcode" int extra; if the extra is missing it reads -3,
     * which falls to the default branch and its generic failure toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            switch (intent.getIntExtra("errorcode", -3)) {
                case 0:
                    // Same success handling as in mHandler, so both payment methods store the same
                    // state and follow the same routing by from.
                    SharedPreference.getInstance().saveInt(PayDepositActivity.this, "deposit_state", 1);
                    SharedPreference.getInstance().saveBoolean(PayDepositActivity.this, "is_payment_deposit", true);
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    if ("workStation".equals(from)) {
                        if (payItem != null && "1".equals(payItem)) {
                        }
                        Intent intent2 = new Intent(context, MyWsReserveActivity.class);
                        startActivity(intent2);
                        finish();
                    } else if ("myReserve".equals(from)) {
                        if (payItem != null && "1".equals(payItem)) {

                        }
                        finish();
                    } else if ("wsMain".equals(from)) {
                        finish();
                    } else if ("totalPay".equals(from)) {
                        MyApplication.getInstance().isPayed = true;
                        finish();
                    } else if ("devicePay".equals(from)) {
                        MyApplication.getInstance().isPayed = true;
                        MyApplication.getInstance().isDevicePayed = true;
                        startDevice(shareDeviceNo);

                    } else {
                        Intent intent1 = new Intent(context, MainMapActivity.class);
                        startActivity(intent1);
                        finish();
                    }
                    break;
                case -1:
                    // -1 and -2 show their own toasts, the second for a payment the user
                    // cancelled, and the page stays open for another try.
                    Toast.makeText(context, "支付失败 code=-1", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(context, "用户取消支付", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

/**
 * Asks the server to start the device numbered deviceNo after a device fee payment; the mechanic
 * code here comes from getUserId_2, not from USER_ID as in payDeposit.
 */
private void startDevice(String deviceNo){
        GoloProgressDialog.showProgressDialog(this, "正在加载...");
        String url = "repair/shareTool/start_tool_use";
        Map<String, String> map = new HashMap<>();
        map.put("iotSn", deviceNo);
        map.put("mechanicCode", MyApplication.getUserId_2());
        HttpRequest.post(this, url, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                // The progress dialog is dismissed before the isFinishing check, so it is closed
                // even when the reply arrives after the page began to close.
                GoloProgressDialog.dismissProgressDialog(PayDepositActivity.this);
                if (isFinishing())
                    return;
                Log.e(TAG, "myResponse: " + response);
                try {
                    BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                    // Code 0 shows the started dialog and keeps the page until it is dismissed;
                    // code 1 shows a mapped error and closes; any other code shows busi_msg and
                    // closes.
                    if (baseBean.getCode() == 0) {
                        showDeviceStarted();
                    } else if (baseBean.getCode() == 1) {
                        showError(baseBean.getBusi_code(), baseBean.getBusi_msg());
                        finish();
                    } else {
                        showToast(baseBean.getBusi_msg());
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                    GoloProgressDialog.dismissProgressDialog(PayDepositActivity.this);
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                GoloProgressDialog.dismissProgressDialog(PayDepositActivity.this);
                showToast(getString(R.string.net_request_error));
            }
        });
}

    /**
     * 设备已启动
     */
    private void showDeviceStarted() {
        // The dialog is built and shown only once; later calls do nothing while the field holds
        // it.
        if (dialogDeviceStarted == null) {
            dialogDeviceStarted = new DiagAlertDialog(this);
            dialogDeviceStarted.setTitle(R.string.tip_text);
            dialogDeviceStarted.setMessage(getResources().getString(R.string.share_device_started));
            dialogDeviceStarted.setPositiveButton(R.string.i_know, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is closed through GoloActivityManager rather than by calling finish
                    // directly.
                    GoloActivityManager.create().finishActivity(PayDepositActivity.this);
                }
            });
            dialogDeviceStarted.show();
        }
    }

    private void showError(int errorCode, String msg) {

        // Three server error codes map to fixed string resources; any other code shows the
        // server's own message.
        switch (errorCode) {
            case 3000009:
                showToast(R.string.share_device_unpay);
                break;
            case 1004042:
                showToast(R.string.error_code_1004042);
                break;
            case 1004046:
                showToast(R.string.error_code_1004046);
                break;
            default:
                showToast(msg);
        }
    }
}
