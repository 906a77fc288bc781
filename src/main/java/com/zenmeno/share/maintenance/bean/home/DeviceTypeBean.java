/*
 * Wraps a BaseData response whose data is a list of device types, each pairing a ttId with its
 * display name.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceTypeBean extends BaseData implements Serializable {
    public ArrayList<TypeBean> data;

    public class TypeBean  implements Serializable {
        public String ttId;
        public String deviceTypeName;
    }
}
