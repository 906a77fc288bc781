/*
 * Pairs a date string with the time slots for that date, reusing AppointmentBean's nested slot
 * type.
 */
package com.zenmeno.share.maintenance.bean.appointment;

import java.util.ArrayList;

public class AppointmentDateBean {
    public String date;
    public ArrayList<AppointmentBean.AppointmentDeviceBean.AppointTimeMap> timeBeans;
}
