/*
 * Plain holder for a payment result that does not extend BaseData. Price and number are strings,
 * while payState, payType and the pricing codes are ints.
 */
package com.zenmeno.share.maintenance.bean.pay;

import java.io.Serializable;

public class PayResultBean implements Serializable {
    public String deviceTypeName;
    public String number;//使用时长
    public String deviceNo;
    public String endTime;
    public String payTime;
    public String orderCreateTime ;
    public int payState;

    public String price;
    public String orderNo;
    public int payType;
    public int timeType;
    public int payOrder;
    public int currencyType;
}
