/*
 * Shows a full-screen deposit dialog with the amount read from shared preferences. A tap on the
 * pay button asks the server for a payment string and hands it to AliPayTools with the caller's
 * callback. Any tap, pay or back, cancels the dialog right away, and the network reply arrives
 * later. The reply uses mActivity for toasts and payment, not the dialog.
 */
package com.zenmeno.share.maintenance.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.pay.AlipayBean;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.aliPay.AliPayTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 交押金
 */

public class DepositDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    /**
     * Passed on to AliPayTools.pay unchanged; the dialog itself never calls it.
     */
    private AliPayTools.AlipayCallBack mCallBack;

    public DepositDialog(@NonNull Activity context, AliPayTools.AlipayCallBack callBack) {
        super(context, R.style.BaseDialog);
        mActivity = context;
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_layout);
        // Not cancellable by the back key, so the back icon or pay button is the way out.
        setCancelable(false);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(R.string.pay_deposit);
        // The amount is read on each onCreate, and falls back to "0" when the key is absent,
        // showing "¥0".
        String deposit = "¥" + SharedPreference.getInstance().getString(mActivity, "deposit_amount", "0");
        TextView depositTV = (TextView) findViewById(R.id.deposit);
        depositTV.setText(deposit);
        findViewById(R.id.pay_btn).setOnClickListener(this);
    }


    /**
     * 需要设置show -成全屏显示
     */
    @Override
    public void show() {
        super.show();
        if (getWindow() == null) {
            return;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point screenSize = new Point();
        display.getSize(screenSize);
        p.width = screenSize.x;
        p.height = screenSize.y;
        getWindow().setAttributes(p);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn) {
            getPayBusi();
        }
        // Cancel runs after getPayBusi has only started the request, so the dialog is gone while
        // the request and payment continue against mActivity.
        cancel();
    }

    /**
     * 获取支付串
     */
    private void getPayBusi() {
        // Fixed request parameters sent to the pay_busi endpoint; every value here is the string
        // "1".
        Map<String, String> map = new HashMap<>();
        map.put("payItem", "1");
        map.put("payType", "1");
        map.put("payMethod", "1");
        NetWork.getNetworkRequest(mActivity, "repair/appointment_work_shop/pay_busi", map, AlipayBean.class,
                new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object object, int httpType) {
                        // Only httpType 0 is treated as a response; any other value shows the
                        // generic net_request_error toast.
                        switch (httpType) {
                            case 0:
                                AlipayBean alipayBean = (AlipayBean) object;
                                // A response without data is shown as the server's busi_msg text,
                                // and no payment starts.
                                if (alipayBean.data == null) {
                                    Toast.makeText(mActivity, alipayBean.busi_msg, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The payment string from data.payInfo.alipayAPPStr goes to
                                // AliPayTools, which reports the outcome through mCallBack.
                                AliPayTools.getInstance().pay(mActivity, alipayBean.data.payInfo.
                                        alipayAPPStr, true, mCallBack);
                                break;
                            default:
                                Toast.makeText(mActivity, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

}
