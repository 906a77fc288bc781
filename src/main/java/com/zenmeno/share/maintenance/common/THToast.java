/*
 * Shows a short-duration toast, either from literal text or from a string resource id, using the
 * caller's context.
 */
package com.zenmeno.share.maintenance.common;

import android.content.Context;
import android.widget.Toast;

public class THToast {
	public static void showText(Context context, CharSequence info)
	{
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();;
	}

    public static void showText(Context context, int info)
    {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
}
