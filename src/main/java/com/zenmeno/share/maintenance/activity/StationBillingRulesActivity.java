/*
 * Shows the billing-rules web page in a WebView, built from the MAINU_TEST base plus a fixed path.
 * The page fits the screen width and can be pinch-zoomed, and links open inside the same view.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

/**
 * Description : 充电规则
 */

public class StationBillingRulesActivity extends BaseActivity {
    private WebView wvBillingRule;
    /**
     * Built once when the activity is created; changing MAINU_TEST changes the host this page
     * loads from.
     */
    private String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/charge_rules.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_billing_rules);
        initView(this, "计费规则");
        init();
    }

    private void init() {
        wvBillingRule = findViewById(R.id.wv_ws_billing_rules);
        // Pinch zoom is on but the on-screen zoom buttons are hidden; single-column layout and
        // overview mode fit the page to the screen width.
        wvBillingRule.getSettings().setSupportZoom(true);
        wvBillingRule.getSettings().setBuiltInZoomControls(true);
        wvBillingRule.getSettings().setDisplayZoomControls(false);
        wvBillingRule.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvBillingRule.getSettings().setLoadWithOverviewMode(true);
        wvBillingRule.loadUrl(url);
        // Loading every clicked link in this view and returning true keeps navigation inside the
        // app instead of handing links to a browser.
        wvBillingRule.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

}
