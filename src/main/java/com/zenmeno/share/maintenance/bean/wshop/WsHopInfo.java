/*
 * Serializable read-only holder that pairs a work-type name with its list of appointment beans; no
 * setter or constructor assigns either field, so both start null.
 */
package com.zenmeno.share.maintenance.bean.wshop;

import com.zenmeno.share.maintenance.bean.WsAppointmentInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * One work position of a workshop with its bookable days.
 */
public class WsHopInfo implements Serializable {
    private String workTypeName;
    private List<WsAppointmentInfoBean> wsAppointmentInfos;

    public String getWorkTypeName() {
        return workTypeName;
    }

    public List<WsAppointmentInfoBean> getWsAppointmentInfos() {
        return wsAppointmentInfos;
    }
}
