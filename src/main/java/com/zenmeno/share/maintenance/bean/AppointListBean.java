/*
 * Carries a list of appointment records in data and a separate total that nothing here ties to the
 * list's size; data stays null until assigned.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class AppointListBean extends BaseData {

    public int total;
    public ArrayList<ForBusinessBean> data;

    /**
     * Inner, not static, so each record keeps a reference to an enclosing AppointListBean and
     * cannot be created without one; its coordinates are Strings here.
     */
    public class ForBusinessBean {
        public String id;
        public String appointNo;
        public String deviceUrl;
        public String createTime;
        public String deviceId;
        public String deviceNo;
        public String endTime;
        public String startTime;
        public String appointDate;
        public String appointTimeNumber;
        public String location;
        public String deviceName;
        public String deviceTypeName;
        public String latitude;
        public String longitude;
        public String userId;
        public String nickName;
        public String userHead;
        public int status;
    }
}
