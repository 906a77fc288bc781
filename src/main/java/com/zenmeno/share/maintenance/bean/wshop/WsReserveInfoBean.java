package com.zenmeno.share.maintenance.bean.wshop;

/**
 * Answer of appointment_work_shop/qryWshops: the workshop with its positions and time rules.
 */
public class WsReserveInfoBean {
    private String code;
    private String msg;
    private String busi_msg;
    private WsBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public WsBean getData() {
        return data;
    }
}
