/*
 * Flat response with two codes, two messages, time, identifier and user info.
 */
package com.zenmeno.share.maintenance.bean;

public class LoginInfoBean {
    public int busi_code;
    public String busi_msg;
    public UserInfoBean data;
    public int code;
    public String currTime;
    public String uuid;
    public String msg;
}
