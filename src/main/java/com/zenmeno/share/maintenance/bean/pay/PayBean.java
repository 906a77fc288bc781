package com.zenmeno.share.maintenance.bean.pay;

import java.io.Serializable;

public class PayBean  implements Serializable {
    public String orderNo;// 下单订单号（IOT有 非IOT 不传）
    public long priceId;
    public int isValidity;
    public double price;
    public int timeType;//计价方式
    public int payOrder;
    public int currencyType = 0;
    public int payItem;//0 调起微信支付 1支付宝支付 2人民币支付 3余额付款
    /**
     * payFrom and deviceNo start non-null, so they stay non-null unless reassigned.
     */
    public String payFrom = "";// 支付流水号
    public String deviceNo = "";// 设备No
}
