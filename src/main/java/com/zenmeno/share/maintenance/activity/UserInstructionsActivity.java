/*
 * Shows the usage protocol as a web page inside the WebView of the billing-rules layout, with the
 * page chosen by the app language. The address is the MAINU_TEST base plus one of three protocol
 * files, and links clicked in the page load in the same WebView.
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
 * 阅读须知
 */

public class UserInstructionsActivity extends BaseActivity {
    private WebView wvUseProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_ws_billing_rules);
        // 初始化页面
        initView(this, R.string.use_protocol);
        init();
    }

    private void init() {
        wvUseProtocol = (WebView) findViewById(R.id.wv_ws_billing_rules);

        // 按语言选择协议页面
        String url;
        // Only the exact values zh-cn and ko-kr select their own page. Any other language, for
        // example ja-jp, falls back to the English page.
        if (LanguageUtils.getlanguage().equals("zh-cn")) {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index.html";
        } else if (LanguageUtils.getlanguage().equals("ko-kr")) {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index_ko_kr.html";
        } else {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index_en_us.html";
        }

        wvUseProtocol.loadUrl(url);

        wvUseProtocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); // 使用当前webView处理跳转
                return true; //true表示此事件在此被处理
            }
        });
    }
}
