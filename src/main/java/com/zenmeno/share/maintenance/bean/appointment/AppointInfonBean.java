/*
 * Holds one appointment record inside the BaseData envelope, with the appointment details in the
 * single data field.
 */
package com.zenmeno.share.maintenance.bean.appointment;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class AppointInfonBean  extends BaseData implements Serializable{


    public AppointDetailsBean data;

    /**
     * As a non-static inner class, each instance is tied to an enclosing AppointInfonBean. Its
     * status is a String here, while AppointListBean's entries keep the same codes as an int.
     */
    public class AppointDetailsBean implements Serializable {


        public String  userId ; // (最新登录后的)当前用户ID
        public String  deviceId ;// 设备ID
        public double  latitude ;// 纬度
        public double  longitude;// 经度
        public String  appointDate;// 预约日期yyyyMMdd-12
        public String  appointTimeNumber;// 3.预约编号(时间表预处理后的id与date的组合)yyyyMMdd-id12
        public String  id ;// 预约表ID
        public String  appointNo;// 订单号
        public String  pageNum;
        public String  pageSize;
        public String  orderBy ;
        public String  orderByType;
        public String  status;//0:预约中 1: 使用中2:订单完成，待支付3: 订单完成4:订单取消
        public String createTime;  // 2.创建时间 yyyy-MM-dd HH:mm:ss


    }


}
