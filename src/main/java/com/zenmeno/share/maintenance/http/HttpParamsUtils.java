/*
 * Builds the extra request data HttpRequest needs: base parameters, a signature over a parameter
 * map, and a query-string form of a URL.
 */
package com.zenmeno.share.maintenance.http;

import com.zenmeno.share.maintenance.APPConfig;
import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.utils.LanguageUtils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数相关工具类
 */
public class HttpParamsUtils {

    /**
     * 获取 签名 字符串
     *
     * @param paramsMap
     * @return
     */
    public static String getRequestSign(Map<String, String> paramsMap) {
        // Signs a copy, so the caller's map is never altered; a null map is signed as empty.
        Map<String, String> map = new HashMap<>();
        if (paramsMap != null) map.putAll(paramsMap);
        String appSecret = MyApplication.getInstance().WS_KEY;
        return SignUtils.getSign(appSecret, map);
    }


    /**
     * 获取 签名 字符串
     *
     * @param paramsMap
     * @return
     */
    public static String getRequestSignUser(Map<String, String> paramsMap) {
        Map<String, String> map = new HashMap<>();
        if (paramsMap != null) map.putAll(paramsMap);
        // Same copy-then-sign steps as getRequestSign, but with the HASH secret and
        // SignUtils.getSignUser, which digests once instead of twice.
        String appSecret = MyApplication.getInstance().HASH;
        return SignUtils.getSignUser(appSecret, map);
    }

    /**
     * 给所有请求加上基础参数
     *
     * @param paramsMap
     */
    public static void putBaseParamas(Map<String, String> paramsMap) {
        // Writes into the caller's map, overwriting any existing values for these four keys, so
        // the map must be non-null and mutable.
        paramsMap.put("app_id", BaseAppConfig.APP_ID);
        paramsMap.put("lanCode", LanguageUtils.getlanguage());
        paramsMap.put("osVersion", APPConfig.OS_VERSION);
        paramsMap.put("source", APPConfig.SOURCE);
    }

    /**
     * 将GET请求的请求参数也拼接到URL上面
     *
     * @param actionUrl
     * @param paramsMap
     * @return
     */
    public static String appendParams(String actionUrl, Map<String, String> paramsMap) {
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
                // Values are URL-encoded with Uri.encode but keys are not, and order follows the
                // map's iteration; e.g. "a/b" with {x="1 2"} gives "a/b?x=1%202".
                httpUrl.append(key).append("=").append(Uri.encode(paramsMap.get(key))).append("&");
            }
        }
        // Removes the trailing "&" left by the loop.
        httpUrl.deleteCharAt(httpUrl.length() - 1);
        return httpUrl.toString();
    }
}
