/*
 * Carries a page of appointment rows as a total count plus a list of entries. Each entry also
 * extends BaseData, so it has viewType and the other shared envelope fields.
 */
package com.zenmeno.share.maintenance.bean.appointment;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointListBean extends BaseData implements Serializable {

    public int total ;
    /**
     * Stays null unless assigned, and total is a separate value that nothing here derives from
     * this list's size.
     */
    public ArrayList<ApponintListDetails> data ;

    public class ApponintListDetails extends BaseData implements Serializable{

        public String  userId ; // 当前用户ID
        public String  deviceId ;// 设备id
        public String  deviceNo;//设备编号:例：JRAODS-001
        public String  appointDate;// 预约日期yyyyMMdd-12
        public String  appointTimeNumber;// 3.预约编号(时间表预处理后的id与date的组合)yyyyMMdd-id12
        /**
         * Unlike AppointInfonBean's status, this one is an int, so the same codes are compared as
         * numbers here.
         */
        public int status;// 状态：0:预约中, 1: 使用中,2:订单完成，待支付, 3: 订单完成, 4:订单取消
        public String  id;
        public String  appointNo;// 预约编号(时间表预处理后的id与date的组合)

        public String  deviceUrl;// 设备图片
        public String  location;// 详细地址
        public String  deviceTypeName;// 设备名称
        public String  startTime;// 开始时间
        public String  endTime;// 结束时间


    }
}
