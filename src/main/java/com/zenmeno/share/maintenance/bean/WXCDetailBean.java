/*
 * Holds the full detail of one station in data: its location, rating and contact fields, plus
 * lists of services, work positions, devices, device types, evaluations and images. Each list
 * element type is a separate inner class, and both EvaluatesBean and UnitBean reuse Images. All
 * nested types are non-static inner classes, so creating one directly needs an enclosing
 * WXCDetailBean, and each instance, UnitBean included, keeps a reference to that enclosing object.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.home.PriceBean;

import java.io.Serializable;
import java.util.ArrayList;

public class WXCDetailBean extends BaseData implements Serializable {


    public UnitBean data;


/**
 * DeviceListBean, DeviceTypeListBean and ServiceListBean keep every value as a string, including
 * flags such as isIot and isBusy. DeviceTypeListBean and ServiceListBean have the same fields but
 * are distinct types.
 */
public class DeviceListBean {

    public String countryCode;
    public String currencyType;
    public String deviceUrl;
    public String isBusy;
    public String isDel;
    public String isIot;
    public String name;
    public String status;
    public String stolenState;
    public String tlId;
    public String tlUid;
    public String ttId;
    public String type;
    public String unitId;

}

public class DeviceTypeListBean {

    public String deviceTypeId;
    public String deviceTypeName;
    public String type;
    public String unitId;
    public String id;



}

public class EvaluatesBean {

    public String nickName;
    public String unitName;
    public String type;
    public String createTime;
    public String unitHead;
    public String userId;
    public String userMobile;
    public String unitId;
    public String description;
    public String rating;


    /**
     * images is null until something assigns it, so check for null before iterating.
     */
    public ArrayList<Images> images;


}

public class Images {
    public int type;
    public String url;
    public String createTime;
    public String updateTime;

}

/**
 * Adds its device fields on top of PriceBean and implements Serializable alongside it.
 */
public class DevicesBean extends PriceBean implements  Serializable  {

    /**
     * 状态 0已下线 1已上线 2已预约 3故障中 4使用中
     */
    public String status;
    public String unitId;
    /**
     * 工位id
     */
    public String tlId;

    /**
     * 用户id 没有绑定是为空
     */
    public String tlUid;
    /**
     * 设备唯一硬件id（如：通过UUID生成的字母）（用户扫码绑定设备，自定义为连接蓝牙的六位密钥）
     */
    public String deviceNo;
    /**
     * 设备名称
     */
    public String name;
    public String countryCode;
    /**
     * 逻辑删除 1:已删除 0:未删除
     */
    public String isDel;
    /**
     * 创建时间
     */
    public String createTime;

    public String distance;

    public String distanceUnit;

    /**
     * （状态 0工位没有被选中过 1工位选中过）
     */
    public String isBusy;
    public String type;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 价格id
     */
    public String priceId;
    /**
     * 被盗状态0可用 1被盗 2维修中（预留属性）
     */
    public String stolenState;
    /**
     * 1:直租产品 0:分时租赁产品
     */
    public String isAppoint;
    /**
     * 支付来源
     */
    public String payFrom;
    /**
     * 纬度
     */
    public String latitude;
    /**
     * 经度
     */
    public String longitude;
    /**
     * 详细地址
     */
    public String location;

    /**
     * 工位设备
     */
    public String configCode;
    public String configName;
    public String deviceTypeName;
    public String ufId;
    /**
     * originalPrice is a double, while depreciationYear and the depreciation and pledge flags are
     * strings, so only originalPrice can be used in arithmetic directly.
     */
    public double originalPrice;
    public String depreciationYear;
    public String isFullDepreciation;
    public String isCashPledge;
    public String deviceUrl;
    public String serialNo;

    public String ttId;
    public String tlRemark;
    public String tlKey;

}

/**
 * Despite its lowercase first letter, workListBean is a class; it serves as the element type of
 * UnitBean.workList.
 */
public class workListBean {
    /**
     * 工位id
     */
    public String id;
    /**
     * 工位名称
     */
    public String  name;
    /**
     * 邀请码
     */
    public String  referrer;
    /**
     * 等级 1 2 3 4
     */
    public String  grade;
    /**
     * 是否被点，0否， 1是
     */
    public String  isBusy;
    /**
     * 逻辑删除 1:已删除 0:未删除
     */
    public String  isDel;

    public String  pageSize;
    public String  pageNum;
    /**
     * 创建时间
     */
    public String  createTime;
    /**
     * 更新时间
     */
    public String  updateTime;
    public String  remark;
    public String  unitId;
    public String  imageUrl;
}

public class UnitBean implements Serializable {
    public String id;

    /**
     * 仅结算站和供应商站用
     */
    public String appUserId;
    /**
     * 站点类型
     */
    public String unitType;
    /**
     * 站点经纬度
     */
    public String location;
    /**
     * latitude and longitude are doubles here and read 0.0 when unset, unlike the string
     * coordinates in DevicesBean.
     */
    public double latitude;
    public double longitude;


    /**
     * 仅供应商/服务商站点用
     */
    public float avgStar;
    /**
     * 仅供应商/服务商站点用
     */
    public String evaluateCount;
    /**
     * 仅供应商/服务商站点用
     */
    public String businessTimeDesc;
    /**
     * 仅供应商/服务商站点用
     */
    public String businessScopeDesc;
    /**
     * 仅供应商/服务商站点用
     */
    public String workNum;
    /**
     * 仅供应商/服务商站点用
     */
    public String contactsName;


    /**
     * name 名称
     * imageUrl 站点用户专属图片
     * phone 站点登录用户
     */
    public int grade;
    public int psId;
    public String name;
    public String phone;
    public String imageUrl;

    /**
     * distanceUnit is an int here, while DevicesBean keeps it as a string. distance is a double
     * and defaults to 0.0.
     */
    public int distanceUnit;
    public double distance;

    public String serialNo;

    public String referrer;

    public String remark;

    public String countryCode;

    public String balance;

    public String authStatus;

    /**
     * Each list is null until filled, so a null field and an empty ArrayList are two separate
     * cases to handle.
     */
    public ArrayList<ServiceListBean> serviceList;
    public ArrayList<workListBean> workList;
    public ArrayList<DeviceListBean> deviceList;
    public ArrayList<DeviceTypeListBean> deviceTypeList;

    public ArrayList<DevicesBean> devices;

    public ArrayList<EvaluatesBean> evaluates;


    public ArrayList<Images> images;

}

public class ServiceListBean {

    public String deviceTypeId;
    public String deviceTypeName;
    public String type;
    public String unitId;
    public String id;


}
}
