// Stand-in for the CJT camera library's LogUtil: debug and info logging through android.util.Log.
package com.cjt2325.cameralibrary.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "CJT";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
