/*
 * Holds the device fields shared by the device and appointment beans: identity, pricing, deposit,
 * booking and position data. Subclasses extend its output by calling this toString first, and this
 * toString itself starts with BaseData's.
 */
package com.zenmeno.share.maintenance.bean.base;

import java.io.Serializable;

public class BaseDeviceBean extends BaseData implements Serializable {
    /**
     * String fields with an initializer start as "", not null. phone, isIot and appointDayForward
     * have none, so they start as null.
     */
    public String tlId = "";
    public String tlKey = "";
    public String ttId = ""; //3: 单电池电摩 2:双电池电摩 4:小电摩 5:电单车
    public String tlRemark = "";
    public String deviceUrl = "";
    public int type ;
    public String countryCode = "";
    public int currencyType =0;
    public String location = "";

    /**
     * Yes/no flags like this one are ints, while isIot and isDel are Strings, so check each
     * field's type before comparing.
     */
    public int payOrder;            // 是否需要押金
    public int isCashPledge;        // 是否已经交押金 1是，0否
    public int isAppoint;           // 是否可预约
    public String payFrom="";       // 付款方式
    public int isBusy;              // 是否在使用的状态（由于分享时，后台处理异常，存在设备被使用）
    public String isDel= "";
    public String deviceTypeName= "";
    public long priceId;
    public int timeType;            // 可预约时间内可用
    public double longTime;         // 可用时间（分钟）
    public double price;            // 价格
    public double distance;         // 距离
    public int    chooseType;       // 选中类型
    public double latitude;
    public double longitude;
    public String appointDayForward;// 可预约时间
    public int    exceedMinute;     // 超时时间
    public double exceedMinutePrice;// 超时价格

    public String phone;            // 设备所有人电话
    public String isIot;            // 是否是IOT设备:1是，0否
    public String distanceUnit = ""; // 单位： 米（"M"）,千米（"KM"）

    /**
     * The result is BaseData's text, a newline, then this class's fields in braces, and subclasses
     * add their own part after it.
     */
    @Override
    public String toString() {
        return super.toString() + "\nDeviceBean={tlId:"+tlId+";tlKey:"+tlKey+";ttId:"+ttId+";tlRemark:"+tlRemark
                +";deviceUrl:"+deviceUrl+";type:"+type+";countryCode:"+countryCode+";currencyType:"+currencyType
                +";location:"+location+";payOrder:"+payOrder+";isCashPledge:"+isCashPledge+";isAppoint:"+isAppoint
                +";payFrom:"+payFrom+";isBusy:"+isBusy+";isDel:"+isDel+";deviceTypeName:"+deviceTypeName
                +";priceId:"+priceId+";timeType:"+timeType+";longTime:"+longTime+";price:"+price
                +";distance:"+distance+";appointDayForward:"+appointDayForward+";exceedMinute:"+exceedMinute
                +";exceedMinutePrice:"+exceedMinutePrice+";name:"+name+";phone:"+phone+";isIot:"+isIot
                +";distanceUnit:"+distanceUnit+"}";
    }
}
