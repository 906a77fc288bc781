/*
 * WeChat pay request parameters as the server sends them, exposed through getters only.
 */
package com.zenmeno.share.maintenance.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters of pay_busi / sdAppPay (data.payInfo).
 */
public class PayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so Gson's SerializedName maps the JSON key package onto the field
     * packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    /**
     * Kept as a String exactly as received; nothing here converts it to a number.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
