/*
 * Shows the usage-agreement web page in a WebView, choosing a Chinese, Korean or English page from
 * the app language code. Links clicked on the page load in the same view.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.LanguageUtils;

/**
 * Description : 使用协议
 */

public class StationUseProtocolActivity extends BaseActivity {
    private WebView wvUseProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_billing_rules);
        initView(this, R.string.use_protocol);
        init();
    }

    private void init() {
        // The same layout and WebView id as the billing-rules screen; JavaScript is not enabled
        // here.
        wvUseProtocol = findViewById(R.id.wv_ws_billing_rules);
        String url;
        // "zh-cn" and "ko-kr" get their own agreement pages, and any other code falls through to
        // the English one.
        if (LanguageUtils.getlanguage().equals("zh-cn")) { //中文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/agreement.html";
            wvUseProtocol.loadUrl(url);
        } else if (LanguageUtils.getlanguage().equals("ko-kr")) { //韩文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/agreement_ko_kr.html";
            wvUseProtocol.loadUrl(url);
        } else {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/agreement_en_us.html";
            wvUseProtocol.loadUrl(url);
        }
        // Returning true after loading the link in this view keeps every clicked link inside the
        // app.
        wvUseProtocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
