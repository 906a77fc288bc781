/*
 * Holds one appointment entry plus a mills value that fixes its sort order, so sorting a list of
 * these puts smaller mills first.
 */
package com.zenmeno.share.maintenance.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ServiceOrderBean implements Serializable, Comparable<ServiceOrderBean> {
    public int wsAppointId;
    public String date;

    public String startTime;
    public String endTime;
    public String workShopName;//维修站名称
    public String workTypeName;//维修类型名称
    public String stationImg;
    public int state;//预约状态
    public long mills;

    @Override
    public String toString() {
        // stationImg is left out of this string.
        return "ServiceOrderBean{" +
                "workShopName='" + workShopName + '\'' +
                ", wsAppointId=" + wsAppointId +
                ", date='" + date + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", workTypeName='" + workTypeName + '\'' +
                ", state=" + state +
                ", mills=" + mills +
                '}';
    }

    @Override
    public int compareTo(@NonNull ServiceOrderBean bean) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause. For mills 1000 against 2000 it returns a negative number, so the 1000 entry sorts
        // first; equal mills return 0, which keeps their input order under the stable
        // Collections.sort.
        return Long.compare(this.mills, bean.mills);
    }
}
