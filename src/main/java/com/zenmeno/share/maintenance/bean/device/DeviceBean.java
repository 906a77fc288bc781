/*
 * A device list entry that adds a few string fields and a fallback distance to the shared device
 * fields.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseDeviceBean;

import java.io.Serializable;

public class DeviceBean extends BaseDeviceBean implements Serializable {
    public String tlUid = "";
    public String ufId  = "";
    public String stolenState   = "";
    public String createTime    = "";
    public String status        = "";
    public double distanceM;// 获取不到distance的时候，使用该经纬度算出来的距离

    /**
     * Appends this class's string fields to BaseDeviceBean's output; distanceM is not printed.
     */
    @Override
    public String toString() {
        return super.toString() + "\nDeviceBean={tlUid:"+tlUid+";ufId:"+ufId
                +";stolenState:"+stolenState+";createTime:"+createTime+";status:"+status+"}";
    }
}
