/*
 * Wraps a list of order records in data with a separate total count; every field is public,
 * nothing is validated, and data is null until assigned.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class ServiceOrderBusinessBean extends BaseData {
    public int total;
    public ArrayList<OrderBusinessBean> data;

    /**
     * Inner class, so each record needs an enclosing instance. payStatus is the only int; price,
     * longTime, type and currencyType are Strings and need parsing before arithmetic.
     */
    public class OrderBusinessBean {
        public String id;
        public String createTime;
        public String deviceName;
        public String deviceUrl;
        public String deviceNo;
        public String    orderNo;
        public String    payFrom;
        public String    payItem;
        public int    payStatus;
        public String    payTime;
        public String    price;
        public String    type;
        public String    timeType;
        public String    costRuleId;
        public String longTime;
        public String    currencyType;
        public String deviceTypeName;
        public String nickName;
        public String userId;
        public String userHead;
        public String isEvaluate;
    }
}
