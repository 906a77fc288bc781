/*
 * sDialog and sContext form one static pair shared by every caller. A show request for the same
 * activity reuses the dialog; any other request closes it and builds a new one. dismiss clears
 * both fields.
 */
package com.zenmeno.share.maintenance.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared, non-cancelable progress dialog: showing it for a screen replaces any other one, and
 * dismissing it for a screen closes the one shown for that screen.
 */
public class GoloProgressDialog {

    private static ProgressDialog sDialog;
    private static Context sContext;

    public static void showProgressDialog(Context context, int resId) {
        if (context != null) {
            showProgressDialog(context, context.getString(resId));
        }
    }

    public static void showProgressDialog(Context context, String message) {
        // Non-activity or finishing contexts are ignored, so nothing is shown for them.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (sDialog != null && sContext == context) {
            sDialog.setMessage(message);
            if (!sDialog.isShowing()) {
                sDialog.show();
            }
            return;
        }
        dismiss();
        sContext = context;
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(message);
        sDialog.setCancelable(false);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void dismissProgressDialog(Context context) {
        // A null context closes whatever is shown; a request from another screen is ignored.
        if (sDialog != null && (context == null || context == sContext)) {
            dismiss();
        }
    }

    private static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            Activity activity = sContext instanceof Activity ? (Activity) sContext : null;
            // Skips closing the dialog on a destroyed activity, but the fields are cleared either
            // way.
            if (activity == null || !activity.isDestroyed()) {
                sDialog.dismiss();
            }
        }
        sDialog = null;
        sContext = null;
    }
}
