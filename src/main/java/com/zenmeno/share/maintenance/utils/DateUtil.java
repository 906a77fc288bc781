package com.zenmeno.share.maintenance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: the current time, conversions between formats and millisecond values, and
 * comparisons in DEFAULT_FORMAT.
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getNowDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * Milliseconds of date in the given format; 0 when it cannot be read.
     */
    public static long dateToMillis(String date, String format) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * How far now is ahead of time, in milliseconds, both in DEFAULT_FORMAT. Subtracting it from
     * the device clock gives the clock that wrote time.
     */
    public static long getOffset(String time, String now) {
        return dateToMillis(now, DEFAULT_FORMAT) - dateToMillis(time, DEFAULT_FORMAT);
    }

    /**
     * value rewritten from fromFormat to toFormat; value unchanged when it cannot be read.
     */
    public static String changeDateTime(String fromFormat, String toFormat, String value) {
        if (value == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(toFormat, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * -1 when date1 is before date2, 1 when after, 0 when equal (both in DEFAULT_FORMAT).
     */
    public static int compareDate(String date1, String date2) {
        long millis1 = dateToMillis(date1, DEFAULT_FORMAT);
        long millis2 = dateToMillis(date2, DEFAULT_FORMAT);
        return millis1 < millis2 ? -1 : (millis1 > millis2 ? 1 : 0);
    }
}
