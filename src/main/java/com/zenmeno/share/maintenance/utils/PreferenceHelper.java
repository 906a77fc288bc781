/*
 * Reads and writes boolean flags through the SharedPreference singleton, each flag addressed by
 * file name and key; a flag never written reads as false.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;

/**
 * Boolean values kept in a named preference file, through SharedPreference.
 */
public class PreferenceHelper {

    public static boolean readBoolean(Context context, String fileName, String key) {
        return SharedPreference.getInstance().getBoolean(context, fileName, key, false);
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        SharedPreference.getInstance().saveBoolean(context, fileName, key, value);
    }
}
