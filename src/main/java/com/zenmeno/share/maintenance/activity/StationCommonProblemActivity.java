/*
 * Shows the FAQ page in a WebView, choosing a Chinese, Korean or English page from the app
 * language code. The page runs with JavaScript enabled, and links open inside the same view.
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
 * Description : 常见问题
 */

public class StationCommonProblemActivity extends BaseActivity {
    private WebView wvCommonProblem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_billing_rules);
        initView(this, R.string.common_problems);
        init();
    }

    private void init() {
        wvCommonProblem = findViewById(R.id.wv_ws_billing_rules);
        // JavaScript is enabled here, unlike on the billing-rules screen, which uses the same
        // layout.
        wvCommonProblem.getSettings().setJavaScriptEnabled(true);
        String url;
        // Only "zh-cn" and "ko-kr" have their own pages; any other code, such as "ja-jp", falls
        // through to the English page.
        if (LanguageUtils.getlanguage().equals("zh-cn")) { //中文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/common_problem/index.html";
            wvCommonProblem.loadUrl(url);
        } else if (LanguageUtils.getlanguage().equals("ko-kr")) { //韩文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/common_problem/index_ko_kr.html";
            wvCommonProblem.loadUrl(url);
        } else {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/common_problem/index_en_us.html";
            wvCommonProblem.loadUrl(url);
        }
        // Clicked links load in this same WebView instead of opening a browser.
        wvCommonProblem.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
