package com.zenmeno.share.maintenance.bean;

/**
 * Answer of pay_busi / sdAppPay for Alipay: the order id and the string for the Alipay SDK.
 */
public class AliPayBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int orderId;
        private PayInfoBean payInfo;

        public int getOrderId() {
            return orderId;
        }

        public PayInfoBean getPayInfo() {
            return payInfo;
        }
    }

    public static class PayInfoBean {
        private String alipayAPPStr;

        public String getAlipayAPPStr() {
            return alipayAPPStr;
        }
    }
}
