/*
 * Configures one WebView for JavaScript pages, keeps link navigation inside it, exposes a login
 * bridge to the pages, and forwards back presses and lifecycle events to it. onCreate loads the
 * url from the extras when one is given; otherwise a subclass such as CommonWebActivity calls load
 * after super.onCreate.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;

/**
 * A title bar over a WebView. Started directly it shows the extras web_view_title and
 * web_view_url; subclasses set their own title and call load(url).
 */
public class BaseWebActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        webView = (WebView) findViewById(R.id.wv_base_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Pages reach the bridge as window.duiba_app; subclasses swap it by overriding
        // createJsInterface.
        webView.addJavascriptInterface(createJsInterface(), "duiba_app");

        Bundle bundle = getIntent().getExtras();
        // Without web_view_url, neither the title nor a page is set here.
        if (bundle != null && bundle.containsKey("web_view_url")) {
            initView(this, bundle.getString("web_view_title"));
            load(bundle.getString("web_view_url"));
        }
    }

    protected void load(String url) {
        // An empty url only shows a toast; the WebView keeps what it had.
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.web_url_empty);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the screen only from the first
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes resume and pause to the WebView, so it can stop and restart its work while the
        // screen is hidden.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    protected JsInterface createJsInterface() {
        return new JsInterface();
    }

    /**
     * Called by the pages as duiba_app.login() when they need a logged-in user.
     */
    protected class JsInterface {
        @JavascriptInterface
        public void login() {
            startActivity(new Intent(BaseWebActivity.this, LoginActivity.class));
        }
    }
}
