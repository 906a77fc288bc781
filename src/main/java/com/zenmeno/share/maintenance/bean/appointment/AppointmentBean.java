/*
 * Describes a device together with its bookable time slots, nested in three levels: the envelope
 * holds a device bean, which extends the shared device fields and adds a map from a string key to
 * a list of slots. Each level's toString calls super.toString() first, so one log line shows the
 * envelope, then the device, then the slots.
 */
package com.zenmeno.share.maintenance.bean.appointment;

import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.base.BaseDeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class AppointmentBean extends BaseData implements Serializable{
    public AppointmentDeviceBean data;

    @Override
    public String toString() {
        return super.toString() + "\nAppointmentBean={data:"+data+"}";
    }

    public class AppointmentDeviceBean extends BaseDeviceBean implements Serializable{

        public Map<String,ArrayList<AppointTimeMap>> appointTimeMap;// 可预约时间表

        @Override
        public String toString() {
            return super.toString() + "\nAppointmentDeviceBean={appointTimeMap:"+appointTimeMap+"}";
        }

        public class AppointTimeMap implements Serializable {
            public String id;
            public String type;
            public String number;
            public String startTime;
            public String endTime;
            public String isMayAppoint;

            @Override
            public String toString() {
                // Here super is Object, so each slot's text starts with its class name and hash
                // code before the field values.
                return super.toString() + "\nAppointTimeMap={id:"+id+";type:"+type+";number:"+number
                         +";startTime:"+startTime+";endTime:"+endTime+";isMayAppoint:"+isMayAppoint+"}";
            }
        }
    }
}
