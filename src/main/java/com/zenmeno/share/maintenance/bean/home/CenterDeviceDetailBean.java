/*
 * Wraps one service-center device record in a BaseData response, whose data holds the device's
 * identity, shop, appointment and usage fields.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class CenterDeviceDetailBean extends BaseData implements Serializable {
    public ServiceCenterDeviceBean data;

    /**
     * Inherits every pricing field from PriceBean, and as a non-static inner class it needs an
     * enclosing CenterDeviceDetailBean instance to be constructed.
     */
    public class ServiceCenterDeviceBean extends PriceBean implements Serializable {
        public String tlId;
        public int wpId;
        public String wpKey;
        public String wpName;
        public int shopType;
        public String remark;
        public int isAppoint;
        public String appointStatus;
        public int isUsing;
        public String deviceNo;
        public String deviceName;
        public String deviceUrl;
        public int isIot;
    }
}
