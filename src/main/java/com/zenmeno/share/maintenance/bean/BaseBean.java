package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

/**
 * Common envelope of the server's answers: code 0 is success, code 1 a business failure described
 * by busi_code and busi_msg.
 */
public class BaseBean implements Serializable {
    public int code;
    public String msg;
    public int busi_code;
    public String busi_msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getBusi_code() {
        return busi_code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public void setBusi_msg(String busi_msg) {
        this.busi_msg = busi_msg;
    }
}
