/*
 * Checks whether the system reports an active network; when none exists it shows a no-network
 * message through THToast and returns false.
 */
package com.zenmeno.share.maintenance.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnected {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            THToast.showText(context, "当前没有网络！");
            return false;
        }
        return true;
    }
}
