/*
 * Shows a bundled HTML version page in a WebView set up for JavaScript, DOM storage, zoom and no
 * caching. onCreate builds the view, stores the instance in a static field and loads the page. The
 * lifecycle methods pause, resume and destroy the WebView in step with the activity. Links open
 * inside the same WebView, and the back key walks page history before closing the screen.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.LanguageUtils;

public class AppVersionActivity extends BaseActivity
{
    protected WebView webView;
    private WebViewEntity webViewEntity;
    private String url = "file:///android_asset/version.html";
    final class MyJavaScriptInterface {

        MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(AppVersionActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Points at the live instance from onCreate until onDestroy clears it.
     */
    public static AppVersionActivity webViewActivity = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_certification);
        initView(this,R.string.version_information);
        initMyView();
        webViewActivity = this;
        // Every language branch loads the same asset page.
        if(LanguageUtils.getlanguage().equals("zh-cn")) {
            loadUrl(url);
        }else if(LanguageUtils.getlanguage().equals("ko-kr")) {
            loadUrl(url);
        }else {
            loadUrl(url);
        }
    }
    protected void initMyView()
    {

        webView = findViewById(R.id.wv_web);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // No-cache mode plus clearCache makes each load read the page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.clearCache(true);
        webView.setWebViewClient(new HelloWebViewClient());
        // From Lollipop, mixed content is blocked by default, so it is allowed here explicitly.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }


    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    @Override
    protected void onResume()
    {
        webView.resumeTimers();
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        webView.onPause();
        // pauseTimers affects every WebView in the process, and onResume restarts them with
        // resumeTimers.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
         // The WebView is destroyed after super.onDestroy, and the static reference is cleared so
         // the finished activity is not held.
         webView.destroy();
        webViewActivity = null;
    }

    protected void loadUrl(String url)
    {
        // A missing WebView or an empty URL shows a toast instead of loading.
        if (webView == null || TextUtils.isEmpty(url))
        {
            Toast.makeText(this, "url is not null", Toast.LENGTH_LONG).show();
        } else
        {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through page history; a set webViewEntity can block this through
        // isCanGoBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && (webViewEntity == null || webViewEntity.isCanGoBack()))
        {
            webView.goBack();
            return true;
        }
        // With no history left, back finishes the activity through GoloActivityManager and still
        // passes the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            GoloActivityManager ac = GoloActivityManager.create();
            ac.finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

}
