/*
 * Carries a page of station payment records. data wraps the records for this page together with a
 * totalIncome string, and total gives the overall record count. OrderStationListBean is a static
 * nested class and can be created on its own, unlike the inner OrderStationBean.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class StationOrderListBean extends BaseData {

    /**
     * 当前页记录
     */
    public OrderStationBean data;
    /**
     * 总记录数
     */
    public int total;

    public class OrderStationBean{
        public String totalIncome;
        public ArrayList<OrderStationListBean> list;
    }
    public static class OrderStationListBean {

        /**
         * imageResource, payGrade and payStatus are primitive ints, so they read as 0 when never
         * set. That cannot be told apart from an explicit 0.
         */
        public int imageResource;
        public String id;
        public String userId;
        public String workId;
        public String unitId;
        /**
         * 充值方式
         */
        public String payWay;
        /**
         * 充值金额
         */
        public String amount;
        /**
         * 充值时间
         */
        public String payTime;
        /**
         * 订单号
         */
        public String orderNo;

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

        public int payGrade;

        /**
         * 开始时间
         */
        public String startDate;
        /**
         * 结束时间
         */
        public String endDate;

        public String thirdTradeNo;

        public int payStatus;

        public String createTime;
        public String workImage;
        public String yzcCouponCode;
        public String workName;
        public String unitName;
        public String strStartDate;
        public String strEndDate;

    }
}
