package com.zenmeno.share.maintenance;

import android.os.Build;

/**
 * Client identification sent with every request and with the update checks.
 */
public class APPConfig {
    /** is_test flag of the update check: "0" asks for released versions only. */
    public static String APP_VERSION_UPDATE = "0";
    public static String OS_VERSION = Build.VERSION.RELEASE;
    public static String SOURCE = "android";
    public static String SYSTEM_NAME = "android";
    public static String lan = "zh";
}
