/*
 * Describes one device-service entry, the element type of DeviceServiceBean's appointList and
 * usingList. It extends BaseData and implements IItem, so it can be handed to code that expects
 * that interface.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.pull.bean.IItem;

import java.io.Serializable;

public class ShareDeviceServiceListBean extends BaseData implements Serializable, IItem {
    public String id;
    public int status;
    public String ttId;
    public String tlId;
    public String tlKey;
    public String deviceId;
    public String deviceNo;
    public String deviceUrl;
    public String userId;
    public String payFrom;
    public int isCashPledge ;// 押金  是否缴纳
    public double latitude ;
    public double longitude ;
    public String location;
    public String deviceTypeName;
    public int timeType; //1：指定开始时间 0：立即使用
    public int isAppoint;
    public int payOrder;
    public int isBusy;
    public int type;
    public String startTime ;//预约开始时间
    public String tlRemark;
    /**
     * Pricing here is numeric throughout, with price, longTime and exceedMinutePrice as doubles,
     * unlike PriceBean where price and longTime are strings.
     */
    public double exceedMinutePrice;
    public String currentDate;
    public double price;
    public long priceId;
    public double longTime;
    /**
     * The explicit zero matches the int default, so an entry with no overtime value reads as zero.
     */
    public int exceedMinute = 0;
    public String endTime;
    public String appointTimeNumber ;//预约时长：半天/全天
    public String appointDate ;//预约日期：星期一/...
    public String appointNo;//预约号
    public int appointDayForward;//预约多久之前的订单失效
    public int currencyType;
    public int countryCode;
}
