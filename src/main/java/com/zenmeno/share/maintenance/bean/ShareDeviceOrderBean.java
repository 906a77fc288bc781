package com.zenmeno.share.maintenance.bean;

import java.math.BigDecimal;

/**
 * One shared-device order of sdOrder/getOrderList; itemType is 0 for an order row and marks the
 * list footer otherwise.
 */
public class ShareDeviceOrderBean {
    public String deviceUrl;
    public int itemType;
    private String deviceName;
    private String createTime;
    /** -1 cancelled, 0 to pay, 1 paid, 2 offline, 3 refunding, 4 refunded. */
    private int payStatus;
    private int type;
    private int timeType;
    private int currencyType;
    private BigDecimal longTime;
    private BigDecimal price;

    public String getDeviceName() {
        return deviceName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getType() {
        return type;
    }

    public int getTimeType() {
        return timeType;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public BigDecimal getLongTime() {
        return longTime;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
