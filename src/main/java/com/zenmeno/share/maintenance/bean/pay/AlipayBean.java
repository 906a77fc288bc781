/*
 * Wraps an Alipay order response whose data carries the order number, the creation time and a
 * nested PayInfo holding the alipayAPPStr string.
 */
package com.zenmeno.share.maintenance.bean.pay;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class AlipayBean extends BaseData implements Serializable {
    public AlipayDataBean data;


    public class AlipayDataBean implements Serializable {
        public String orderNo;
        public String orderCreateTime;
        public PayInfo payInfo;

        public class PayInfo  implements Serializable {
            public String alipayAPPStr;
        }
    }
}
