/*
 * Splits device records into an in-use list and a history list, plus a current date string, inside
 * the BaseData envelope.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.base.BaseDeviceBean;

import java.io.Serializable;
import java.util.List;

public class DeviceUseAndHistoryBean extends BaseData implements Serializable{
    public DeviceRecordBean data;

    public class DeviceRecordBean implements Serializable{
        /**
         * Inside DeviceRecordBean the simple name DeviceBean means the nested class below, not
         * com.zenmeno.share.maintenance.bean.device.DeviceBean. Both lists hold that nested type,
         * with its time fields.
         */
        public List<DeviceBean> historyList;
        public List<DeviceBean> usingList;
        public String currentDate = "";

        public class DeviceBean extends BaseDeviceBean {
            public String startTime = "";
            public String endTime   = "";
            public String recentUseDate  ="";
            public String time           ="";
        }
    }
}
