package com.zenmeno.share.maintenance.utils.aliPay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.zenmeno.share.maintenance.bean.PayResult;

import java.util.Map;

/**
 * Runs an Alipay payment with the signed order text from the server: the SDK call blocks, so it
 * runs on a worker thread and its result comes back on the main thread.
 */
public class AliPayTools {

    public interface AlipayCallBack {
        void callBack(PayResult payResult);
    }

    private static AliPayTools instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AliPayTools() {
    }

    public static synchronized AliPayTools getInstance() {
        if (instance == null) {
            instance = new AliPayTools();
        }
        return instance;
    }

    public void pay(final Activity activity, final String orderInfo, final boolean isShowPayLoading,
                    final AlipayCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, isShowPayLoading);
                final PayResult payResult = new PayResult(result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.callBack(payResult);
                        }
                    }
                });
            }
        }).start();
    }
}
