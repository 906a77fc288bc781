/*
 * Reply with a code, a business message, and one appointment record in data.
 */
package com.zenmeno.share.maintenance.bean;

/**
 * Answer of appointment_work_shop/appoint_info.
 */
public class MyOrderBean {
    private int code;
    private String busi_msg;
    /**
     * Null unless the reply sets it, so check getCode before reading it.
     */
    private AppointInfoBean data;

    public int getCode() {
        return code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public AppointInfoBean getData() {
        return data;
    }
}
