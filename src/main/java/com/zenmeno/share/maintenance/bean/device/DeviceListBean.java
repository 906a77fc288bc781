/*
 * Holds a page of DeviceBean entries and a separate total count in the BaseData envelope. toString
 * prints the envelope first, then the list through its own toString.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceListBean extends BaseData implements Serializable{
    public int total;
    public ArrayList<DeviceBean> data ;

    @Override
    public String toString() {
        return super.toString() + "\nDeviceListBean={total:"+total+";data:"+data+"}";
    }
}
