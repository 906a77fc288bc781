package com.zenmeno.share.maintenance.bean;

import java.util.List;

/**
 * Answer of appointment_work_shop/order_info_list when read for the remaining service time.
 */
public class OrderInfoBean {
    private int code;
    private List<WsOrderInfo> data;

    public int getCode() {
        return code;
    }

    public List<WsOrderInfo> getData() {
        return data;
    }
}
