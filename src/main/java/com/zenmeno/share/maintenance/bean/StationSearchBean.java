/*
 * Carries the list of nearby stations. Each entry has its coordinates, the distance from the
 * queried point and the unit of that distance, all kept as strings.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.util.ArrayList;

public class StationSearchBean extends BaseData {
    /**
     * 附近站点数据
     */
    public ArrayList<SearchBean> data;

    public class SearchBean{
        public String id;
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
        public String longitude;
        public String latitude;
        /**
         * 查询时和转换后的经纬度的距离 distance
         */
        public String distance;
        /**
         * Because distance is a string, sorting or comparing by it needs parsing first.
         */
        public String distanceUnit;
    }
}
