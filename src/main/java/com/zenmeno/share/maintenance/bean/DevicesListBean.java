/*
 * Wraps a list of device records with a separate total; every field is public and unvalidated, and
 * data is null until assigned.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class DevicesListBean extends BaseData {
    public int total;
    public ArrayList<DevicesBean> data;

    /**
     * Inner class, so each record needs an enclosing DevicesListBean instance to be created.
     */
    public class DevicesBean {
        public String countryCode;
        public String createTime;
        public String currencyType;
        public String deviceUrl;
        public String type;
        public String name;
        public String isBusy;
        public String isCashPledge;
        public String isDel;
        public String originalPrice;
        public String status;
        public String tlId;
        public String tlUid;
        public String ttId;
        public String unitId;
        public String pageNum;
        public String pageSize;
        public String isFullDepreciati;
        public String isIot;
        public String stolenState;
        /**
         * These two are Boolean objects, so they stay null rather than false when never set, and
         * unboxing them straight into a boolean throws NullPointerException.
         */
        public Boolean isGoneEdit;
        public Boolean isSelected;
    }
}
