/*
 * Stand-in for Umeng Analytics' MobclickAgent: the served common AAR (9.8.9) fails bytecode verification
 * under Robolectric. An analytics service is not rebuilt here: it counts the page and session events
 * that the app reports, and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static int resumed;
    private static int pagesOpen;

    private MobclickAgent() {
    }

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        resumed--;
    }

    public static synchronized void onPageStart(String page) {
        pagesOpen++;
    }

    public static synchronized void onPageEnd(String page) {
        pagesOpen--;
    }
}
