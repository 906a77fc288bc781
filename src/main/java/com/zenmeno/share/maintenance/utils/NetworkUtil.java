/*
 * Delegates to NetworkConnected.isNetworkConnected and adds nothing of its own.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;

import com.zenmeno.share.maintenance.common.NetworkConnected;

/**
 * Whether a network connection is active.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkConnected.isNetworkConnected(context);
    }
}
