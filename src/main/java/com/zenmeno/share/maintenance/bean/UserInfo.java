/*
 * Reply of the user query: code, msg, busi_code and busi_msg are all strings, and the user itself
 * is in data.
 */
package com.zenmeno.share.maintenance.bean;

/**
 * Answer of getUserInfo, read with string codes.
 */
public class UserInfo {
    /**
     * A String, unlike BaseBean's int code, so compare it as a string, e.g. "0".equals(getCode()).
     */
    private String code;
    private String msg;
    private String busi_code;
    private String busi_msg;
    private UserInfoBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusi_code() {
        return busi_code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public UserInfoBean getData() {
        return data;
    }
}
