/*
 * Shows the operation-guide web page from the inherited web screen, picking a Chinese, Korean or
 * English page from the app language code. The toolbar back hook and the Back key both go through
 * closeDetail, which asks the page for its state through JavaScript. The page then either closes
 * its detail view or the activity finishes.
 */
package com.zenmeno.share.maintenance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.utils.LanguageUtils;

/**
 * Description : 操作指南
 */

public class StationOperateGuideActivity extends BaseWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after super.onCreate, which the inherited web screen runs first.
        initView(this, R.string.operate_guide);
        String url;
        // Any language code other than "zh-cn" or "ko-kr" gets the English guide.
        if (LanguageUtils.getlanguage().equals("zh-cn")) { //中文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/guide/index.html";
            load(url);
        } else if (LanguageUtils.getlanguage().equals("ko-kr")) { //韩文
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/guide/index_ko_kr.html";
            load(url);
        } else {
            url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/guide/index_en_us.html";
            load(url);
        }
    }

    @Override
    protected void onBack(Activity activity) {
        // The inherited back hook goes through the same page check as the hardware Back key.
        closeDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the activity does not finish by default; closeDetail
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDetail();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 页面处于详情时先关闭详情，否则退出
    private void closeDetail() {
        // evaluateJavascript hands back its result JSON-encoded, so a page string comes quoted,
        // which is why the check is against "\"detail\"". Any other value, including "null" when
        // the page lacks the function, finishes the activity.
        webView.evaluateJavascript("javascript:(getH5PageType())",new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Logs at error level on every Back press.
                Log.e(TAG, "value : " + value);
                if ("\"detail\"".equals(value)) {
                    webView.loadUrl("javascript:(h5CloseDetail())");
                } else {
                    finish();
                }
            }
        });
    }
}
