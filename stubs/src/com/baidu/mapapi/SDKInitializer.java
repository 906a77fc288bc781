// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context that the map, bitmap and search stand-ins use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Context given to initialize; throws, as the SDK does, when it was never called. */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return context;
    }
}
