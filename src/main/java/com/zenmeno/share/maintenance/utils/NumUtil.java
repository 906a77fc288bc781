package com.zenmeno.share.maintenance.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount texts with two decimals.
 */
public class NumUtil {

    /**
     * "12.5" gives "12.50"; a text that is not a number is returned unchanged.
     */
    public static String formatString(String number) {
        if (number == null) {
            return null;
        }
        try {
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
