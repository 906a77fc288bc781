/*
 * Wraps one order's details in a BaseData response, and the detail type itself also extends
 * BaseData.
 */
package com.zenmeno.share.maintenance.bean.order;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class OrderItemBean extends BaseData implements Serializable {
    public OrderDetailsBean data;

    /**
     * Field types are mixed here. Status and isAppoint are strings, while payStatus, payOrder,
     * timeType and currencyType are ints. PayItem is a string holding a numeric code, so compare
     * it as text, e.g. "1" rather than 1.
     */
    public class OrderDetailsBean extends BaseData implements Serializable {
        public String createTime;
        public String isDel;
        public String deviceTypeName;
        public String payTime;
        public String userId;
        public String deviceUrl;
        public String payFrom;
        public String isAppoint;//是否是预约订单：1是
        public String isBusy;
        public String isCashPledge;
        public String stolenState;
        public String countryCode;
        public String price;
        public int payStatus;//支付状态：1支付成功；2支付失败
        /**
         * Kept as a string here, whereas ShareDeviceServiceListBean stores appointDayForward as an
         * int.
         */
        public String appointDayForward;
        public long priceId;
        public int currencyType;
        public int timeType;
        public String orderCreateTime;
        public String endTime;
        public String number;
        public String startTime;
        public String orderNo;
        public String status;//订单状态
        public int orderPayFrom;
        public int payOrder;
        public String useTime;
        public String ttId;
        public String tlId;
        public String type;
        public String tlKey ;
        public String tlRemark;
        public String tlUid;
        public String location;
        public String payItem;//0 调起微信支付 1支付宝支付 2人民币支付 3余额付款 4服务中心付款
    }
}
