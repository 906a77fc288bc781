package com.zenmeno.share.maintenance.utils;

import android.content.Context;

/**
 * Unit conversions for sizes set from code.
 */
public class ConvertUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
