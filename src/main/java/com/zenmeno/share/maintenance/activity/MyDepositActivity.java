/*
 * Shows the mechanic's deposit and lets them either request a refund or cancel a refund that is
 * waiting, depending on the integer deposit_state stored in SharedPreference. State 1 shows the
 * stored amount with a withdraw button. State 2 shows the audit text with a cancel button. The
 * button opens a confirm dialog, and its OK sends one of two POST requests. A successful reply
 * switches deposit_state between 1 and 2, updates is_payment_deposit and closes the screen, so the
 * next visit reads the new state. A WsOrderInfo passed in the intent as "order" blocks the button
 * while its wsInUse is 0, 1 or 2.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.WsOrderInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for bt_withdraw, the one view registered in onCreate.
 */
public class MyDepositActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDeposit;
    private Button bt_withdraw;
    /**
     * Both confirm dialogs use this one instance. It is built on first use, and its title,
     * message, buttons and listeners are set again before every show.
     */
    private MyDialog dialogPay;
    private TextView tv_content;

    private SpannableStringBuilder spannable;

    // 当前是否有未完成订单
    private WsOrderInfo order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        initView(this, R.string.myDeposit);
        tvDeposit = (TextView) findViewById(R.id.deposit);
        bt_withdraw = (Button) findViewById(R.id.bt_withdraw);
        tv_content = (TextView) findViewById(R.id.tv_content);

        // deposit_state is read again for each branch. States 1 and 2 fill the amount from
        // deposit_amount, which shows as "¥0" when nothing is stored. Any other value, including
        // the default 0, keeps the layout's own texts.
        if(SharedPreference.getInstance().getInt(MyDepositActivity.this,"deposit_state",0) == 1){
            tvDeposit.setText("¥" + SharedPreference.getInstance().getString(MyDepositActivity.this,"deposit_amount","0"));
            bt_withdraw.setText(R.string.withdraw_deposit);
        }else if(SharedPreference.getInstance().getInt(MyDepositActivity.this,"deposit_state",0) == 2){
            tv_content.setText(R.string.deposit_money_audit);
            tvDeposit.setText("¥" + SharedPreference.getInstance().getString(MyDepositActivity.this,"deposit_amount","0"));
            bt_withdraw.setText(R.string.deposit_money_canacl);
        }

        // This is null when the caller passes no "order" extra, and onClick then skips the
        // open-order check.
        order = (WsOrderInfo) getIntent().getSerializableExtra("order");
        bt_withdraw.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applies the button label and hint for the current state again when the screen returns,
        // but does not change the amount set in onCreate.
        if(SharedPreference.getInstance().getInt(MyDepositActivity.this,"deposit_state",0) == 1){
            bt_withdraw.setText(R.string.withdraw_deposit);
        }else if(SharedPreference.getInstance().getInt(MyDepositActivity.this,"deposit_state",0) == 2){
            tv_content.setText(R.string.deposit_money_audit);
            bt_withdraw.setText(R.string.deposit_money_canacl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_withdraw:
                // The request goes through when order is null or when its wsInUse is outside 0 to
                // 2. For example, wsInUse 3 moves on to the state check below.
                if (null != order && (order.getWsInUse() == 0 || order.getWsInUse() == 1 || order.getWsInUse() == 2)) {
                    Toast.makeText(MyDepositActivity.this, R.string.order_not_completed_deposit_money, Toast.LENGTH_SHORT).show();
                } else {
                    // State 2 means a refund is under audit, so cancelling it is the only action
                    // offered. Every other state gets the refund dialog.
                    if(SharedPreference.getInstance().getInt(MyDepositActivity.this,"deposit_state",0) == 2){
                        showCancelDepositDialog();
                    }else{
                        showDepositDialog();
                    }
                }

                break;
        }
    }

    /**
     * 退款提示框
     */
    private void showDepositDialog() {
        if (null == dialogPay) {
            dialogPay = new MyDialog(this, false);
        }

        dialogPay.setTitle(R.string.tip_text);
        dialogPay.setMessage(getString(R.string.deposit_content));
        dialogPay.setCancelButton(R.string.gre_cancel);
        dialogPay.setSubmitButton(R.string.deposit_refund);
        // Only the refund dialog sets this text size. The cancel dialog reuses the same MyDialog
        // and keeps whatever size it last had.
        dialogPay.setMessageContentSize(16);

        dialogPay.setOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent before the dialog closes. Its result arrives later through
                // the callback in refundDeposit, not here.
                refundDeposit();
                dialogPay.dismiss();
            }
        });

        dialogPay.setCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogPay.isShow()) {
                    dialogPay.dismiss();
                }
            }
        });
        dialogPay.show();
    }


    /**
     * 撤销退款提示框
     */
    private void showCancelDepositDialog() {
        if (null == dialogPay) {
            dialogPay = new MyDialog(this, false);
        }

        dialogPay.setTitle(R.string.tip_text);
        dialogPay.setMessage(R.string.cancel_deposit_refund);
        dialogPay.setCancelButton(R.string.gre_cancel);
        dialogPay.setSubmitButton(R.string.confirm);


        dialogPay.setOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the cancel request and closes the dialog at once. The reply is handled in
                // cancelDepositReturn's callback.
                cancelDepositReturn();
                dialogPay.dismiss();
            }
        });

        dialogPay.setCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogPay.isShow()) {
                    dialogPay.dismiss();
                }
            }
        });
        dialogPay.show();
    }

    /**
     * 退押金
     */
    private void refundDeposit() {
        Map<String, String> params = new HashMap<String, String>();
        // With no logged-in user, the login screen opens and no request is sent, so deposit_state
        // stays as it was.
        if (null == MyApplication.user) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The refund is sent with MyApplication.USER_ID as mechanicCode, while the cancel request
        // below takes its code from getUserId_2().
        params.put("mechanicCode", MyApplication.USER_ID);
        // 请求服务器
        HttpRequest.post(this, "repair/appointment_work_shop/refound_deposit", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    // The progress dialog is dismissed before parsing, so it also closes when the
                    // JSON below fails to parse.
                    GoloProgressDialog.dismissProgressDialog(MyDepositActivity.this);
                    JSONObject json = new JSONObject(result);
                    // Code "0" switches the stored state to 2 and clears is_payment_deposit, so
                    // the next visit offers the cancel. Other codes show busi_msg, and a reply
                    // without it ends in the catch with a general error toast.
                    if ("0".equals(json.getString("code"))) {
                        showToast(R.string.deposit_refund_success);
                        SharedPreference.getInstance().saveBoolean(MyDepositActivity.this, "is_payment_deposit", false);
                        SharedPreference.getInstance().saveInt(MyDepositActivity.this,"deposit_state",2);
                        finish();

                    } else if ("1".equals(json.getString("code"))) {
                        showToast(json.getString("busi_msg"));
                    } else {// 其他
                        showToast(json.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError(String error) {
                // A transport failure leaves the stored state unchanged and keeps the screen open
                // for another try.
                GoloProgressDialog.dismissProgressDialog(MyDepositActivity.this);
                Toast.makeText(MyDepositActivity.this, R.string.net_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 撤销退押金
     */
    private void cancelDepositReturn() {
        Map<String, String> params = new HashMap<String, String>();
        if (null == MyApplication.user) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.getInstance().getUserId_2());
        // 请求服务器
        HttpRequest.post(this, "repair/appointment_work_shop/cancelDepositReturn", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    GoloProgressDialog.dismissProgressDialog(MyDepositActivity.this);
                    JSONObject json = new JSONObject(result);
                    // Success reverses a pending refund: is_payment_deposit becomes true and
                    // deposit_state becomes 1, so the next visit shows the withdraw button again.
                    // finish() then returns to the previous screen.
                    if ("0".equals(json.getString("code"))) {
                        showToast(R.string.not_completed_deposit_success);
                        SharedPreference.getInstance().saveBoolean(MyDepositActivity.this, "is_payment_deposit", true);
                        SharedPreference.getInstance().saveInt(MyDepositActivity.this,"deposit_state",1);
                        finish();

                    } else if ("1".equals(json.getString("code"))) {
                        // Code 1 and every other non-zero code behave the same way. A reply
                        // without busi_msg throws from getString and ends in the generic error
                        // toast.
                        showToast(json.getString("busi_msg"));
                    } else {// 其他
                        showToast(json.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError(String error) {
                GoloProgressDialog.dismissProgressDialog(MyDepositActivity.this);
                showToast(R.string.net_request_error);
            }
        });
    }

}
