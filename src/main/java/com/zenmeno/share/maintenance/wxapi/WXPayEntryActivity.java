/*
 * Receives the WeChat SDK's callback intents, lets IWXAPI dispatch them to onReq or onResp, and
 * closes after any response.
 */
package com.zenmeno.share.maintenance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面：把微信返回的支付结果码以广播（action com.zenmeno.share.maintenance，int extra errorcode）
 * 交给 PayDepositActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent on the launching intent delivers any result it carries to this handler.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are broadcast; every response, of any type, still finishes the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.zenmeno.share.maintenance");
            intent.putExtra("errorcode", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
