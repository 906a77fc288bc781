/*
 * Shows a full-screen deposit prompt that cannot be cancelled with the back key. It displays the
 * stored deposit amount, and its pay button asks the server for a payment order whose payment
 * string is passed to AliPayTools. The caller supplies the activity and the callback that receives
 * the payment result. The activity is used for the stored amount, the display size, the request
 * and the toasts. Any click closes the dialog, while a request started by the pay button carries
 * on using the activity afterwards.
 */
package com.zenmeno.share.maintenance.activity.home.dialog;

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

public class DepositDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private AliPayTools.AlipayCallBack mCallBack;

    public DepositDialog(@NonNull Activity activity, AliPayTools.AlipayCallBack callBack) {
        super(activity, R.style.BaseDialog);
        mActivity = activity;
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_layout);
        // The back key and taps outside no longer dismiss the dialog, so it closes only through
        // onClick.
        setCancelable(false);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText(R.string.pay_deposit);

        // The amount falls back to "0" when nothing is stored under deposit_amount, so the label
        // then reads ¥0.
        String deposit = "\u00a5" + SharedPreference.getInstance().getString(
                mActivity, "deposit_amount","0");
        TextView tv_deposit = findViewById(R.id.deposit);
        tv_deposit.setText(deposit);

        findViewById(R.id.pay_btn).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Both width and height are set to the display size, so the dialog fills the screen
        // whatever size its layout and style would give.
        super.show();
        if (getWindow() == null)
            return;
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        p.width = point.x; //宽度
        p.height = point.y; //高度
        getWindow().setAttributes(p);     //设置生效

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn) {
            getPayBusi();
        }

        // This runs for the back arrow and for the pay button alike, so the dialog is already gone
        // when the payment response comes back.
        cancel();
    }

    private void getPayBusi() {
        Map<String, String> params = new HashMap<>();
        params.put("payItem", "1");
        params.put("payType", "1");
        params.put("payMethod", "1");
        NetWork.getNetworkRequest(mActivity, "repair/appointment_work_shop/pay_busi", params, AlipayBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int operationType) {
                // An operationType of 0 is the success path. A success with a null data field
                // shows the server's busi_msg instead of starting a payment.
                if (operationType == 0) {
                    AlipayBean bean = (AlipayBean) result;
                    if(bean.data == null) {
                        Toast.makeText(mActivity, bean.busi_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        AliPayTools.getInstance().pay(mActivity, bean.data.payInfo.alipayAPPStr, true, mCallBack);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
