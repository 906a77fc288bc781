/*
 * Models one detail response built around a single unit record. The data field is a UnitBean whose
 * scalar fields are mostly strings, and lists of images, workers, devices, services, device types,
 * evaluations and priced devices hang beneath it. Each list element type is declared here except
 * evaluation images, which reuse WXCDetailBean.Images. WorkListBean and DeviceListBean are static
 * nested classes and can be built on their own. The rest are inner classes and need an enclosing
 * DetailBean instance.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.WXCDetailBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailBean extends BaseData implements Serializable {

    /**
     * This is the single payload of the response, and it stays null until assigned, so readers
     * must check it before touching any field or list.
     */
    public UnitBean data;

    /**
     * Flags such as isIot, isBusy and isDel are strings here, so compare them as text. Only
     * avgStar, grade, distanceUnit, psId, distance and the two coordinates are numeric.
     */
    public class UnitBean implements Serializable {

        public String id;
        public String name;
        public String unitType;
        public String imageUrl;
        public String phone;
        public String contactsName;
        public String remark;
        public String unitId;
        public String createTime;
        public String isDel;
        public String referrer;
        public String type;
        public String originalPrice;
        public String status;
        public String location;
        public String ttId;
        public String deviceUrl;
        public String tlUid;
        public String tlId;
        public String isIot;
        public String isBusy;
        public String workNum;
        public String serialNo;
        public String currencyType;
        public String isCashPledge;
        public String stolenState;
        public String countryCode;
        public String isFullDepreciation;
        public String pageNum;
        public String pageSize;
        public float avgStar;
        public String authStatus;
        public String appUserId;
        public String balance;
        public String businessScopeDesc;
        public String businessTimeDesc;
        public String evaluateCount;
        public int grade;
        /**
         * Every list field defaults to null rather than empty when it is not set, so iterate only
         * after a null check.
         */
        public ArrayList<Images> images;
        public ArrayList<WorkListBean> workList;
        public ArrayList<DeviceListBean> deviceList;
        public ArrayList<ServiceListBean> serviceList;
        public ArrayList<DeviceTypeListBean> deviceTypeList;
        public int distanceUnit;
        public int psId;
        public ArrayList<EvaluatesBean> evaluates; // 评论列表
        public ArrayList<DevicesBean> devices;
        public double distance;
        public double latitude;
        public double longitude;
    }

    /**
     * Image entry used by UnitBean.images. Evaluation images use WXCDetailBean.Images instead of
     * this type.
     */
    public class Images implements Serializable {

        public int type;
        public String url;
        public String createTime;
        public String updateTime;
    }

    /**
     * Being static nested, this can be instantiated without a DetailBean. Only grade is numeric,
     * while flags such as isBusy and isDel stay strings.
     */
    public static class  WorkListBean implements Serializable {

        public String id;
        public String name;
        public String imageUrl;
        public String remark;
        public String unitId;
        public String createTime;
        public String updateTime;
        public String isDel;
        public String referrer;
        public String isBusy;
        public String pageNum;
        public String pageSize;
        public int grade;
    }

    /**
     * Also static nested. It is a device summary whose flags, including isIot and isBusy, are all
     * strings, and it carries none of PriceBean's fields.
     */
    public static class DeviceListBean implements Serializable {

        public String tlUid;
        public String unitId;
        public String ttId;
        public String tlId;
        public String type;
        public String status;
        public String name;
        public String isIot;
        public String isBusy;
        public String stolenState;
        public String currencyType;
        public String countryCode;
        public String isDel;
        public String deviceUrl;
    }

    /**
     * Evaluation entry. Rating is a string, so any averaging must parse it first.
     */
    public class EvaluatesBean implements Serializable {

        public String unitId;
        public String unitName;
        public String unitHead;
        public String userId;
        public String rating;
        public String nickName;
        public String description;
        public ArrayList<WXCDetailBean.Images> images;
        public String createTime;
        public String userMobile;
        public String type;
    }

    /**
     * Priced device entry that inherits price, timeType, longTime and the other PriceBean fields,
     * so it can be passed wherever a PriceBean is expected.
     */
    public class DevicesBean extends PriceBean implements Serializable {

        public String deviceId;
        public String unitId;
        public String ttId;
        public String tlId;
        public String name;
        public String type;
        public String configCode;
        public String isCashPledge;
        public String serialNo;
        public String payFrom;
        public String status;
        public String stolenState;
        public String isAppoint;
        public String createTime;
        public String isDel;
        public String depreciationYear;
        public String isFullDepreciation;
        public String tlKey;
        public String deviceNo;
        public String countryCode;
        public String location;
        /**
         * Distance and coordinates are strings here, whereas UnitBean keeps them as doubles, so
         * convert before comparing or computing across the two.
         */
        public String distance;
        public String latitude;
        public String longitude;
        public String distanceUnit;
        public String deviceUrl;
        public String deviceTypeName;
        public String priceId;
        public String isBusy;
        public String configName;
        /**
         * This is the only numeric field declared in this class, while the unit-level
         * originalPrice is a string.
         */
        public double originalPrice;
        public String tlUid;
        public String tlRemark;
        public String ufId;
    }

    /**
     * Service entry that links a unit to a device type by deviceTypeId and carries the type's
     * display name alongside the id.
     */
    public class ServiceListBean implements Serializable {

        public String id;
        public String type;
        public String deviceTypeId;
        public String unitId;
        public String deviceTypeName;
    }

    /**
     * Same shape as ServiceListBean, plus workId and image fields.
     */
    public class DeviceTypeListBean implements Serializable {

        public String id;
        public String type;
        public String deviceTypeId;
        public String workId;
        public String deviceTypeName;
        public String image;
    }
}
