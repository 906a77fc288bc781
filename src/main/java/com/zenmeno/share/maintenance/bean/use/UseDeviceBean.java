package com.zenmeno.share.maintenance.bean.use;

import java.io.Serializable;

/**
 * String fields start as "" rather than null; priceId, timeType and payOrder start at 0, which is
 * outside payOrder's 1/2 values.
 */
public class UseDeviceBean implements Serializable{
    public String payFrom="";//1:迈宝 2:Stripe用户支付,扫码使用必须传
    public int currencyType=0;//pay from =2时必须传。0:USD,1:RMB
    public double price;//单价
    public String apponitID;//使用码
    public String orderNo;//订单号
    public String deviceNo="";//设备编号
    public boolean isReachAppointTime;//是否达到预约时间（true为可以使用设备）
    public String deviceTypeName= "";//设备类型名称
    public String location="";//地理位置
    public String appointDate="";//2018-08-08
    public String appointTime="";//12：00：00
    public long priceId;//计时方案ID
    public int timeType;// 计时类型
    public int payOrder;//是否先支付(1:先支付 2:后支付)
    public int isValidity;//是否可预约
    public String deviceUrl;//设备图片的地址
    public String appointNo;//预约码（被暂用时获取，用来强制操作使用设备）
    public double latitude;//纬度
    public double longitude;//经度

}
