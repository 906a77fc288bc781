/*
 * Wraps a list of user orders in data. The total is carried apart from that list, so it need not
 * equal data.size().
 */
package com.zenmeno.share.maintenance.bean.order;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListBean extends BaseData implements Serializable {
    public int total;
    public ArrayList<UserOrderBean> data;

    public class UserOrderBean extends BaseData implements Serializable {
        public String id;
        public String deviceName;
        public String deviceUrl;
        public String price;
        public String payTime;
        public String orderNo;
        public String createTime;
        public String userId;
        public int payStatus;//支付状态：1支付成功；2支付失败
        public String payFrom;
        /**
         * 订单状态：0未支付 1已支付 2支付成功 3支付失败
         */
        public int type;
        public String longTime;
        public String costRuleId;
        public int currencyType;
        public int timeType;
        /**
         * Numeric here, while OrderItemBean's payItem is a string, so convert when moving values
         * between the list and detail types.
         */
        public int payItem;
    }
}
