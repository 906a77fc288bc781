/*
 * Holds one page of station records and the overall record count. data lists the rows on this
 * page, while total counts every matching record, so data.size() can be smaller than total. The
 * class only carries values and adds no logic to BaseData.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class StationListBean extends BaseData {

    /**
     * 当前页记录
     */
    public ArrayList<StationBean> data;
    /**
     * 总记录数
     */
    public int total;

    /**
     * A non-static inner class, so creating one directly with new needs an enclosing
     * StationListBean instance.
     */
    public class StationBean {
        public String id;
        public String appUserId;
        /**
         * 所属站点名称
         */
        public String name;
        /**
         * 站点类型 1 数据存储点 2 工作站点
         */
        public String psId;
        /**
         * 站点经纬度
         */
        public String location;
        public String latitude;
        public String longitude;
        /**
         * 站点登录用户
         */
        public String phone;
        /**
         * 站点绑定邀请码
         */
        public String referrer;
        public String balance;
        /**
         * 站点认证状态
         * 1.审核中
         * 2.已认证
         * 3.未认证
         */
        public String authStatus;
        /**
         * 站点状态
         * 1 正常 2 冻结
         */
        public String status;
        public String unitId;
        /**
         * 服务费订单编号（需要缴费时才有值）
         */
        public String serialNo;
        public String countryCode;
        /**
         * 是否被点，0否， 1是  （修理大厅需要用到）
         */
        public String isBusy;
        /**
         * 逻辑删除 1:已删除 0:未删除
         */
        public String isDel;

        public String remark;
        public String imageUrl;

        public int  grade;
        public String createTime;
        public String updateTime;

        /**
         * Both flags are Boolean wrappers, so they start as null rather than false. Unboxing
         * either one in a condition throws NullPointerException until it has been set.
         */
        public Boolean isSelected;
        public Boolean isGoneEdit;
    }
}
