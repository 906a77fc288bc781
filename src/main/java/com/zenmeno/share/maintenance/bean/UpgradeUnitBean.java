/*
 * Carries the result of starting a station upgrade payment: an order number, its creation time,
 * and a payment info part holding one payment string.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

public class UpgradeUnitBean extends BaseData {

    /**
     * 当前页记录
     */
    public UpgradeBean data;

    public class UpgradeBean {
        public PayInfoBean payInfo;
        public String orderNo;
        public String orderCreateTime;
    }

    public class PayInfoBean {
        public String alipayAPPStr;
    }

}
