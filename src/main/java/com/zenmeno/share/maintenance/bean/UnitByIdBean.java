/*
 * Carries the details of a single station in data. Every field of UnitBean, including grade,
 * latitude and longitude, is kept as a string, so numeric use needs a null check and parsing
 * first.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

public class UnitByIdBean extends BaseData {

    /**
     * 当前页记录
     */
    public UnitBean data;

    /**
     * A non-static inner class, so direct construction needs an enclosing UnitByIdBean. Its fields
     * match UpgradeStationBean.UnitBean, but the two are separate types and cannot be assigned to
     * each other.
     */
    public class UnitBean {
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
        public String grade;
        /**
         * 服务费订单编号（需要缴费时才有值）
         */
        public String serialNo;
        public String countryCode;
        /**
         * 逻辑删除 1:已删除 0:未删除
         */
        public String isDel;
        /**
         * 每页数量
         */
        public String pageSize;
        /**
         * 页数
         */
        public String pageNum;
        public String imageUrl;
        public String createTime;
        public String updateTime;
    }
}
