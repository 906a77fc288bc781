/*
 * Response envelope holding a page of WsOrderBean orders and the overall total count, which can
 * exceed data.size().
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

public class WsOrderDataBean {
    public int code;
    public String msg;
    public String uuid;
    public List<WsOrderBean> data;
    public int busi_code;
    public String busi_msg;
    public int total;

    @Override
    public String toString() {
        // data prints through List.toString, which calls WsOrderBean.toString for each order, or
        // prints the text null if data is unset.
        return "WsOrderDataBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", uuid='" + uuid + '\'' +
                ", data=" + data +
                ", busi_code=" + busi_code +
                ", busi_msg='" + busi_msg + '\'' +
                ", total=" + total +
                '}';
    }
}
