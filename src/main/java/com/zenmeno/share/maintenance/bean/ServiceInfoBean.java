/*
 * Response with codes, messages, time, identifier, a total and a list of ServiceOrderBean records;
 * total is not tied to the list's size.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

public class ServiceInfoBean {
    public int busi_code;
    public String busi_msg;
    public int code;
    public String currTime;
    public String uuid;
    public String msg;
    public int total;
    public List<ServiceOrderBean> data;

    @Override
    public String toString() {
        // For standard List implementations, concatenating data prints each element through
        // ServiceOrderBean.toString, and a null list prints as null.
        return "ServiceInfoBean{" +
                "busi_code=" + busi_code +
                ", busi_msg='" + busi_msg + '\'' +
                ", code=" + code +
                ", currTime='" + currTime + '\'' +
                ", uuid='" + uuid + '\'' +
                ", msg='" + msg + '\'' +
                ", total=" + total +
                ", data=" + data +
                '}';
    }
}
