/*
 * Groups three lists, orderList, appointList and usingList, under one data field, each with its
 * own record class. It also defines OrderAllBean, a static record whose item type lets a
 * multi-item list choose a layout for each row.
 */
package com.zenmeno.share.maintenance.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.home.ShareDeviceServiceListBean;

import java.util.ArrayList;

public class MyOrderAllBean extends BaseData {
    public OrderBean data;

    /**
     * None of the three lists is created by default, so a missing one stays null and callers must
     * check each before iterating.
     */
    public class OrderBean {
        public ArrayList<OrderListBean> orderList;
        public ArrayList<AppointList> appointList;
        public ArrayList<UsingListBean> usingList;
    }

    /**
     * This record and the two after it are inner classes, so each instance holds a reference to an
     * enclosing MyOrderAllBean and needs one to be created.
     */
    public  class OrderListBean {
        public String id;
        public String orderNo;
        public int type;
        public String deviceName;
        public String deviceUrl;
        public String deviceNo;
        public String createTime;
        public String payTime;
        public int payStatus;
        public String userId;
        public String isEvaluate;
        public String costRuleId;
        public String payFrom;
        public String payItem;
        public int timeType;
        public double price;
        public int currencyType;
        public double longTime;
        public String unitName;
        public String unitUrl;
    }

    public  class AppointList {
        public String id;
        public String userId;
        public String appointNo;
        public String deviceTypeName;
        public String location;
        public String deviceUrl;
        public String createTime;
        public String deviceId;
        public String deviceNo;
        public String endTime;
        public String startTime;
        public String appointDate;
        public String appointTimeNumber;
        public int status;
        /**
         * Coordinates are doubles here but Strings in AppointListBean.ForBusinessBean, so copying
         * between the two needs a conversion.
         */
        public double latitude;
        public double longitude;
        public String unitName;
        public String unitUrl;
    }

    public  class UsingListBean {
        public int status;
        public String tlId;
        public int type;
        public int currencyType;
        public String deviceTypeName;
        public String deviceUrl;
        public String stolenState;
        public String tlUid;
        public String payFrom;
        public String location;
        public String tlKey;
        /**
         * isCashPledge, isAppoint, isBusy and countryCode are ints here, while EquipmentBean keeps
         * the same names as Strings, so values cannot be assigned across without parsing.
         */
        public int isCashPledge;
        public long priceId;
        public String startTime;
        public String endTime;
        public int payOrder;
        public double price;
        public String isDel;
        public String createTime;
        public int timeType;
        public String tlRemark;
        public double exceedMinutePrice;
        public double longTime;
        public int exceedMinute;
        public String ttId;
        public int countryCode;
        public int isAppoint;
        public int isBusy;
        public String unitName;
        public String unitUrl;
    }

    /**
     * Static, so it can be created without an outer instance; it adds order fields on top of
     * ShareDeviceServiceListBean.
     */
    public static class OrderAllBean  extends  ShareDeviceServiceListBean implements MultiItemEntity{
        public String orderNo;
        public int itemType;
        public String deviceName;
        public String createTime;
        public String isDel;
        public String tlUid;
        public String stolenState;
        public String costRuleId;
        public String isEvaluate;
        public String payItem;
        public int payStatus;
        public String payTime;
        public String unitName;
        public String unitUrl;

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
