/*
 * Wraps a BaseData response whose data is a list of units. Each unit is a slimmer form of
 * DetailBean's UnitBean that keeps distance and coordinates as doubles, along with contact fields
 * and two image URLs.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitAllBean extends BaseData implements Serializable {

    public ArrayList<UnitBean> data;

    public class UnitBean implements Serializable {
        public int distanceUnit;
        public int psId;
        public int grade;

        public String id;
        public String name;
        public String location;
        public String contactsName;
        public String phone;
        public String heartImgUrlSmall;
        public String heartImgUrlBig;
        public String workNum;
        public double distance;
        public double longitude;
        public double latitude;
    }

}
