/*
 * Wraps one boolean flag about a device in the BaseData envelope; data stays null until assigned.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class DeviceIsShareBean extends BaseData implements Serializable {

    public DeviceIsShare data;

    //是否是分享设备(<b>true</b>:分享设备，<b>false</b>:非分享设备)
    public class DeviceIsShare implements Serializable {
        public boolean isShareDevice;
    }
}
