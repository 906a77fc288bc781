/*
 * Wraps one device detail record in a BaseData response.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class HomeDeviceDetailBean extends BaseData implements Serializable {
    public DeviceDetailBean data;

    /**
     * Declares its own pricing fields instead of extending PriceBean, and the types differ. Here
     * price, longTime and exceedMinute are doubles and payOrder is a String, so values need
     * conversion before copying between the two.
     */
    public class DeviceDetailBean  implements Serializable {
        public String tlId;
        public int wpId;
        public String wpKey;
        public String wpName;
        public int shopType;
        public String remark;
        public int isAppoint;
        public String deviceNo;
        public String deviceName;
        public String deviceUrl;
        public int chooseType;
        public String payOrder;
        public double longTime;
        public double exceedMinute;
        public double exceedMinutePrice;
        public double price;
        public int timeType;
        public int currencyType;
    }
}
