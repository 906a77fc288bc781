/*
 * Describes one work position with its region, address, coordinates, image and tools, plus a
 * distance by which positions are ordered.
 */
package com.zenmeno.share.maintenance.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;

public class WsInfo implements Serializable, Comparable<WsInfo> {
    public String wpId;
    public String wpKey;
    public String wsName;
    public String regionId;
    public String regionName;
    public String address;
    public double wsLongitude;
    public double wsLatitude;
    public String wsImgUrl;
    //工位距离
    public double distance;

    public String[] tools;

    @Override
    public String toString() {
        // tools prints through Arrays.toString, which shows the elements rather than the array
        // identity, or the text null if unset.
        return "WsInfo{" +
                "wpId='" + wpId + '\'' +
                ", wpKey='" + wpKey + '\'' +
                ", wsName='" + wsName + '\'' +
                ", regionId='" + regionId + '\'' +
                ", regionName='" + regionName + '\'' +
                ", address='" + address + '\'' +
                ", wsLongitude=" + wsLongitude +
                ", wsLatitude=" + wsLatitude +
                ", wsImgUrl='" + wsImgUrl + '\'' +
                ", distance=" + distance +
                ", tools=" + Arrays.toString(tools) +
                '}';
    }


    /**
     * Orders by distance ascending with Double.compare. For example, 3.5 against 1.2 returns a
     * positive value, so 1.2 sorts first. NaN sorts after all numbers, and equal distances compare
     * as 0. A null argument throws NullPointerException, because the annotation does not check it.
     */
    @Override
    public int compareTo(@NonNull WsInfo o) {
        return Double.compare(this.distance, o.distance);
    }
}
