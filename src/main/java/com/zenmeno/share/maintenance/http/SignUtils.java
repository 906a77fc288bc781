/*
 * Builds request signatures from string maps: paraFilter drops empty values and any "sign" key,
 * createLinkString or createLinkStringWithoutKey joins what remains in sorted key order, and the
 * getSign variants digest that string with MD5Utils.md5, mixing in a secret in different ways. The
 * server must rebuild the exact same string, so key order, separators and filtering all change the
 * result.
 */
package com.zenmeno.share.maintenance.http;

import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.maintenance.utils.MD5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtils {
    /**
     * 除去数组中的空值和签名参数
     *
     * @param sArray 签名参数组
     * @return 去掉空值与签名参数后的新签名参数组
     */
    public static Map<String, String> paraFilter(Map<String, String> sArray) {
        Map<String, String> result = new HashMap<>();
        if (sArray == null || sArray.size() <= 0) {
            return result;
        }
        for (String key : sArray.keySet()) {
            String value = sArray.get(key);
            // Keys matching "sign" in any case are dropped so a signature never covers itself;
            // e.g. {a="1", b="", c=null, SIGN="x"} keeps only a.
            if (value == null || value.equals("") || key.equalsIgnoreCase("sign")) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * 把数组所有元素排序，并按照“参数=参数值”的模式用“&”字符拼接成字符串
     *
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkString(Map<String, String> params) {
        params = paraFilter(params);

        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort by String natural order, which is case-sensitive; e.g. {b="2", a="1", c=""}
        // becomes "a=1&b=2", and an empty map gives "".
        Collections.sort(keys);
        String prestr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            if (i == keys.size() - 1) {
                prestr = prestr + key + "=" + value;
            } else {
                prestr = prestr + key + "=" + value + "&";
            }
        }
        return prestr;
    }

    public static String getSign(String signKey, Map<String, String> attrs) {
        String prestr = createLinkString(attrs);//除去数组中的空值和签名参数后的字符串,并排序
        String result = MD5Utils.md5(prestr);//第一次加密
        // Digests twice: first the joined string, then that result with signKey appended, i.e.
        // md5(md5("a=1&b=2") + signKey).
        result = MD5Utils.md5(result + signKey);
        return result;

    }

    public static String getSign(Map<String, String> m_JsonRequest) {

        String prestr = createLinkString(m_JsonRequest);//除去数组中的空值和签名参数后的字符串,并排序
        String result = MD5Utils.md5(prestr);//第一次加密
        // Digests the digest again without any key, so the result depends on the map alone.
        result = MD5Utils.md5(result);

        return result;
    }
    public static String getSignUser(String signKey, Map<String, String> attrs) {
        String prestr = createLinkString(attrs);//除去数组中的空值和签名参数后的字符串,并排序
        // A single digest of the joined string with signKey appended, unlike getSign's two rounds.
        return MD5Utils.md5(prestr + signKey);
    }

    /**
     * 采用md5进行加密（签名）
     */
    public static String getMd5Sign(String signKey, Map<String, String> attrs) {
        // Same key-appended single digest as getSignUser, but over values only, so {a="1", b="2"}
        // hashes "12" + signKey.
        String prestr = createLinkStringWithoutKey(attrs);
        String txt = prestr + signKey;
        return MD5Utils.md5(txt);
    }
    /**
     * 把数组所有元素排序，并按照“参数值1参数值2”的模式直接拼接成字符串
     *
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkStringWithoutKey(Map<String, String> params) {
        params = paraFilter(params);

        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        String prestr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            // Values are joined with no separator, so {a="12"} and {a="1", b="2"} produce the same
            // string.
            prestr = prestr + value;
        }
        return prestr;
    }

    public static String getSign2(String str) {
         String key ="SIGN_SALT_PLACEHOLDER";
        // Mixes in today's date, so the same str gives a different result each day; both sides
        // must agree on the date format and the date itself.
        String strData = DateUtil.getNowDate("yyyy-MM-dd");
        String dataStr  =MD5Utils.md5(key+str);

         return  MD5Utils.md5(dataStr+strData);
    }
}
