package com.zenmeno.share.maintenance.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of amounts and distances, and the distance between two coordinates.
 */
public class MathUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * value with exactly scale decimals, rounded half up, e.g. (2.5, 2) gives "2.50".
     */
    public static String decimalFormat(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static double round(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Great-circle distance in metres between two latitude/longitude points.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
