/*
 * Wraps a BaseData response whose data is a list of devices. Each device has identity and image
 * fields plus every pricing field inherited from PriceBean.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDeviceListBean extends BaseData implements Serializable {
    public ArrayList<HomeDeviceBean> data;

    public class HomeDeviceBean extends PriceBean  implements Serializable {
        public String tlId;
        public String deviceNo;
        public String deviceName;
        public String deviceUrl;
    }
}
