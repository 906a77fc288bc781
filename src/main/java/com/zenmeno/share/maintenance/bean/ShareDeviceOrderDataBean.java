/*
 * Response with code, message, total, identifier, time, business message and a list of
 * ShareDeviceOrderBean records.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

public class ShareDeviceOrderDataBean {
    public int code;
    public String msg;
    public int total;
    public String uuid;
    public String currTime;
    public String busi_msg;
    public List<ShareDeviceOrderBean> data;
}
