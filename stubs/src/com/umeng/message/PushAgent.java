/*
 * Stand-in for Umeng Push's PushAgent: the served push AAR (6.0.1) needs Umeng's native runtime and its
 * bytecode fails verification under Robolectric. A push service is not rebuilt here: onAppStart only
 * records that the app started, which is all the app's code asks of it.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        appStarts++;
    }
}
