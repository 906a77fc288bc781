/*
 * Holds the detail response for one device: the envelope's data is a BaseDeviceBean extended with
 * online, validity, usage and deposit flags. toString chains BaseData, BaseDeviceBean and the
 * detail fields, so one log line shows the whole device.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.base.BaseDeviceBean;

import java.io.Serializable;

public class DeviceDetailsBean extends BaseData implements Serializable {
    public DeviceDetails data;

    @Override
    public String toString() {
        // The label reads DeviceBean, so log searches for that text also match this class.
        return super.toString() + "\nDeviceBean={data:"+data+"}";
    }

    public class DeviceDetails extends BaseDeviceBean implements Serializable {
        public int      onlineStatus;           // 在线状态：判断指令暴露的网关id与当前登录用户是否一致（1在线，0,不在线）
        public int      isReachAppointTime;     // 可用时间内是否可用：（1，可用；0，不可用）
        public int      isValidity;             // 是否是在有效期内（1，是；0，否）
        public int      isMyselfUsing;          // 是否是自己在使用的设备（1，是；0，否）
        public int      isAlreadyCashPledge;    // 是否已交押金（1，是；0，否）
        /**
         * A String here, while the prices in BaseDeviceBean are doubles, so parse it before doing
         * arithmetic.
         */
        public String   depositAmount;          // 押金金额

        @Override
        public String toString() {
            return super.toString() + "\nDeviceBean={isMyselfUsing:"+isMyselfUsing+";isAlreadyCashPledge:"+isAlreadyCashPledge
                    +";depositAmount:"+depositAmount+";onlineStatus:"+onlineStatus+";isReachAppointTime:"+isReachAppointTime
                    +";isValidity:"+isValidity+"}";
        }
    }
}
