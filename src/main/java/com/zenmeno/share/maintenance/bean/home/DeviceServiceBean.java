/*
 * Holds a device-service response split into two ShareDeviceServiceListBean lists, appointList and
 * usingList. It also carries a top-level currentDate next to the BaseData fields.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.List;

public class DeviceServiceBean extends BaseData implements Serializable {
    public String currentDate;

    public DeviceServiceListBean data;

    public class DeviceServiceListBean implements Serializable {
        public List<ShareDeviceServiceListBean> appointList;
        public List<ShareDeviceServiceListBean> usingList;
    }
}
