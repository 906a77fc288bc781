/*
 * Wraps a list of device records in data with a separate total count; all fields are public,
 * nothing is validated, and data is null until assigned.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class EquipmentBean extends BaseData {
    public int total;
    public ArrayList<UnitDevicesBean> data;

    /**
     * Inner class, so each record keeps a reference to an enclosing EquipmentBean and needs one to
     * be created.
     */
    public class UnitDevicesBean {
        public String countryCode;
        public String createTime;
        public int currencyType;
        public String deviceTypeName;
        public String deviceUrl;
        /**
         * exceedMinute is an int and exceedMinutePrice a double, while price and originalPrice are
         * Strings, so those must be parsed before any arithmetic that mixes them.
         */
        public int exceedMinute;
        public double exceedMinutePrice;
        public String isBusy;
        public String isAppoint;
        public String isCashPledge;
        public String isDel;
        public String isIot;
        public String location;
        public String name;
        public String originalPrice;
        public String payFrom;
        public String payOrder;
        public String price;
        public String priceId;
        public int status;
        public String stolenState;
        public int timeType;
        public String tlId;
        public String tlKey;
        public String tlUid;
        public String ttId;
        public int type;
        public String unitId;
        public String serialNo;
        public String tlRemark;
        /**
         * The distance and its unit are two separate strings; showing a distance needs both, and
         * nothing here converts between units.
         */
        public String distance;
        public String distanceUnit;
        public String depreciationYear;
        public String isFullDepreciation;
        public String latitude;
        public String longitude;
        public String configCode;
        public String configName;
        public String ufId;
        public String longTime;
        /**
         * These flags are primitive booleans, false by default, unlike the Boolean objects in
         * DevicesListBean, so reading them never unboxes a null.
         */
        public boolean isSelected;
        public boolean isGoneEdit;
        public String chooseType;
    }
}
