/*
 * Carries the data behind a station upgrade. UpgradeBean ties together the station record, the
 * work position record, a grade message with product id and amount, and the list of selectable
 * grades. GradeMssage and each GradeListBean hold their own list of PrivilegeList entries. Every
 * nested type is a non-static inner class, so creating one directly needs an enclosing
 * UpgradeStationBean.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class UpgradeStationBean extends BaseData {

    /**
     * 当前页记录
     */
    public UpgradeBean data;

    public class UpgradeBean {
        //站点详情
        public UnitBean unit;
        //工位信息
        public WorkBean work;
        //当前登录用户等级 以及价格
        public GradeMssage gradeMssage;
        //升级信息
        public ArrayList<GradeListBean> gradeList;
    }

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
        /**
         * grade is a string here, while GradeListBean.grade is an int, so matching the station
         * against a grade entry needs a conversion.
         */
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



    /**
     * WorkBean carries the same location, status, balance and authentication fields as UnitBean,
     * plus isBusy and remark.
     */
    public class WorkBean {
        public String id;
        /**
         * 工位名称
         */
        public String name;
        /**
         * 站点id
         */
        public String unitId;
        /**
         * 邀请人电话
         */
        public String referrer;

        public String isBusy;
        /**
         * 登录电话
         */
        public String phone;

        public String grade;
        public String psId;
        /**
         * 站点经纬度
         */
        public String location;
        public String latitude;
        public String longitude;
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
        public String remark;
        public String createTime;
        public String updateTime;
        public String appUserId;
        public String countryCode;
        public String status;
        public String balance;
        public String authStatus;
        public String serialNo;

    }

    public class GradeMssage {
        public String productId;
        public String amount;
        public ArrayList<PrivilegeList> privilegeList;
        /**
         * isSelected here and in GradeListBean is a Boolean wrapper that starts as null, not
         * false. Unboxing it before it is set throws NullPointerException.
         */
        public Boolean isSelected;
    }

    public class GradeListBean {
        public int grade;
        /**
         * amount is a string next to an int grade, so comparing or adding prices needs parsing.
         */
        public String amount;
        public Boolean isSelected;
        public ArrayList<PrivilegeList> privilegeList;
    }

    public class PrivilegeList {
        public int id;
        public String name;
        public String num;
        /**
         * icon_station and unitType are ints and read as 0 when never set.
         */
        public int icon_station;
        public int unitType;
    }

}
