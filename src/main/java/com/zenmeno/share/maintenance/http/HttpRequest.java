/*
 * Sends HTTP requests through OkHttpUtils; each sending method follows one pattern of connectivity
 * check, optional progress dialog, callback.setContext, then execution with the callback. post and
 * get add base parameters and a signature before sending to getAbsoluteUrl(requestUrl). postUser
 * also resolves the relative path but sends the map as given, while postCommon and postFile send
 * to requestUrl unchanged, so they need a full URL. In postCommon, postUser and postFile the
 * connectivity check and dialog happen only when isHintShow is true.
 */
package com.zenmeno.share.maintenance.http;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.zenmeno.share.maintenance.common.NetworkConnected;
import com.zenmeno.share.maintenance.common.THLog;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.Map;

public class HttpRequest {

    private Context mContext;

    private static String TAG = "HttpRequest";

    private static final String BASE_URL = "http://a.partner.example/";

    private static Dialog dialog;

    /**
     * 架构层请求
     *
     * @param requestUrl
     * @param params
     * @param isHintShow
     * @param callback
     */
    public static void post(Context context, String requestUrl, Map<String, String> params, boolean isHintShow, final MyStringCallback callback) {

        // An offline device ends here via callback.onNetworkUnavailable, before the dialog is
        // shown, so no dialog is left open.
        if (!NetworkConnected.isNetworkConnected(context)) {
            callback.onNetworkUnavailable();
            return;
        }

        if (isHintShow) {
            GoloProgressDialog.showProgressDialog(context, "正在加载...");
        }
        callback.setContext(context);
        // params must be non-null: it is logged here and then filled in place, so the caller's map
        // gains the base keys and "sign".
        THLog.e("params", params.toString());
        /**
         * 添加通用  公用传值
         */
        HttpParamsUtils.putBaseParamas(params);
        /**
         * 添加    签名
         */
        String sign = HttpParamsUtils.getRequestSign(params);
        // The signature is taken after the base parameters are added, so it covers them; "sign" is
        // inserted only afterwards, and paraFilter would drop an earlier "sign" key anyway.
        params.put("sign", sign);

        Log.d(TAG, "signWs: " + sign);
        // Logs the full URL with unencoded values via the private appendParams; the request itself
        // passes params separately.
        Log.e("yuandong", "url : " + appendParams(getAbsoluteUrl(requestUrl), params));
        OkHttpUtils.post()
                .url(getAbsoluteUrl(requestUrl))
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 架构层请求
     *
     * @param requestUrl
     * @param params
     * @param isHintShow
     * @param callback
     */
    public static void get(Context context, String requestUrl, Map<String, String> params, boolean isHintShow, final MyStringCallback callback) {

        if (!NetworkConnected.isNetworkConnected(context)) {
            callback.onNetworkUnavailable();
            return;
        }

        if (isHintShow) {
            GoloProgressDialog.showProgressDialog(context, "正在加载...");
        }
        callback.setContext(context);
        THLog.e("params", params.toString());
        /**
         * 添加通用  公用传值
         */
        HttpParamsUtils.putBaseParamas(params);
        /**
         * 添加    签名
         */
        String sign = HttpParamsUtils.getRequestSign(params);
        params.put("sign", sign);

        Log.d(TAG, "signWs: " + sign);
        Log.e("yuandong", "url : " + appendParams(getAbsoluteUrl(requestUrl), params));
        // Same preparation as post; only the OkHttpUtils builder differs, issuing a GET.
        OkHttpUtils.get()
                .url(getAbsoluteUrl(requestUrl))
                .params(params)
                .build()
                .execute(callback);
    }

    public static void postCommon(Context context, String requestUrl, Map<String, String> params, boolean isHintShow, final MyStringCallback callback) {
        THLog.e("url---", getAbsoluteUrl(requestUrl));


        // With isHintShow false, no connectivity check is made and the request is sent even when
        // offline.
        if (isHintShow) {
            if (!NetworkConnected.isNetworkConnected(context)) {
                callback.onNetworkUnavailable();
                return;
            }
            GoloProgressDialog.showProgressDialog(context, "正在加载...");
        }
        callback.setContext(context);
        THLog.e("params", params.toString());
        // Unlike post, no base parameters or signature are added and requestUrl is used as given;
        // the getAbsoluteUrl result above only appears in the log.
        OkHttpUtils.post()
                .url(requestUrl)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * user  的请求
     *
     * @param context
     * @param requestUrl
     * @param params
     * @param isHintShow
     * @param callback
     */
    public static void postUser(Context context, String requestUrl, Map<String, String> params, boolean isHintShow, final MyStringCallback callback) {
        THLog.e("url---", getAbsoluteUrl(requestUrl));
        if (isHintShow) {
            if (!NetworkConnected.isNetworkConnected(context)) {
                callback.onNetworkUnavailable();
                return;
            }
            GoloProgressDialog.showProgressDialog(context, "正在加载...");
        }
        callback.setContext(context);
        THLog.e("params", params.toString());
        // Resolves requestUrl through getAbsoluteUrl but, unlike post, adds neither base
        // parameters nor a signature, so callers supply whatever the endpoint expects.
        OkHttpUtils.post()
                .url(getAbsoluteUrl(requestUrl))
                .params(params)
                .build()
                .execute(callback);
    }

    public static void postFile(Context context, String requestUrl, String postFile_File, Map<String, File> files, boolean isHintShow, final MyStringCallback callback) {
        THLog.e("url---", getAbsoluteUrl(requestUrl));
        if (isHintShow) {
            if (!NetworkConnected.isNetworkConnected(context)) {
                callback.onNetworkUnavailable();
                return;
            }
            GoloProgressDialog.showProgressDialog(context, "正在加载...");
        }
        callback.setContext(context);
        THLog.e("params", files.toString());
        // Uploads the files map under the form name postFile_File to requestUrl as given, with no
        // other parameters.
        OkHttpUtils.post()
                .url(requestUrl)
                .files(postFile_File, files)
                .build()
                .execute(callback);
    }


    public static String getAbsoluteUrl(String relativeUrl) {

        // Plain concatenation: getAbsoluteUrl("repair/user/login") returns MAINU_TEST +
        // "repair/user/login", with nothing inserted between them.
        return HttpConstant.MAINU_TEST + relativeUrl;
    }



    /**
     * Feeds only the log lines; unlike HttpParamsUtils.appendParams it does not encode values, so
     * the log shows them raw.
     */
    private static String appendParams(String actionUrl, Map<String, String> paramsMap) {
        if (actionUrl == null || actionUrl.equals("")) {
            return null;
        }
        if (paramsMap == null || paramsMap.size() == 0) {
            return actionUrl;
        }

        StringBuilder httpUrl = new StringBuilder();
        httpUrl.append(actionUrl).append("?");
        if (!paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                httpUrl.append(key).append("=").append(paramsMap.get(key)).append("&");
            }
        }
        httpUrl.deleteCharAt(httpUrl.length() - 1);
        return httpUrl.toString();
    }
}
