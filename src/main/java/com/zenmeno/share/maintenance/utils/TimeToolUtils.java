/*
 * Compares a given moment with one or two reference Dates, always strictly: a moment equal to a
 * boundary never counts as inside, before, or after. Each method logs its result with Log.d and
 * returns it. The Calendar copies compare by milliseconds, so the default time zone does not
 * affect results.
 */
package com.zenmeno.share.maintenance.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class TimeToolUtils {

    //判断当前系统时间是否在指定时间的范围内
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        //设置当期那时间
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //处于开始时间之后，和结束时间之前的判断
        if (date.after(begin) && date.before(end)) {
            Log.d("OkHttpUtils", "belongCalendar: true");
            return true;
        } else {
            Log.d("OkHttpUtils", "belongCalendar: false");
            return false;
        }
    }

    public static boolean compareToTime(Date nowTime, Date beginTime, Date endTime) {
        int i = nowTime.compareTo(beginTime);
        int j = nowTime.compareTo(endTime);

        // Date.compareTo returns -1, 0 or 1, so this matches belongCalendar: true only when begin
        // < now < end.
        if (i == 1 && j == -1) {
            Log.d("OkHttpUtils", "compareToTime: true");
            return true;
        }
        else {
            Log.d("OkHttpUtils", "compareToTime: false");
            return false;
        }
    }

    /**
     * True only when nowTime is strictly earlier than beginTime.
     */
    public static boolean beforeCalendar(Date nowTime, Date beginTime) {
        //设置当期那时间
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置参与判断时间
        Calendar begin  = Calendar.getInstance();
        begin.setTime(beginTime);

        if (date.before(begin)) {
            Log.d("OkHttpUtils", "belongCalendar: true");
            return true;
        }
        else {
            Log.d("OkHttpUtils", "belongCalendar: false");
            return false;
        }
    }

    /**
     * True only when nowTime is strictly later than beginTime. Equal times give false here and in
     * beforeCalendar.
     */
    public static boolean afterCalendar(Date nowTime, Date beginTime) {
        //设置当期那时间
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置参与判断时间
        Calendar begin  = Calendar.getInstance();
        begin.setTime(beginTime);

        if (date.after(begin)) {
            Log.d("OkHttpUtils", "belongCalendar: true");
            return true;
        }
        else {
            Log.d("OkHttpUtils", "belongCalendar: false");
            return false;
        }
    }


}
