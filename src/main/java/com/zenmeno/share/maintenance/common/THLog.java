/*
 * Writes error messages to the Android log, cutting long ones into 2000-character pieces so that
 * each piece goes out in its own log call.
 */
package com.zenmeno.share.maintenance.common;

import android.util.Log;

public class THLog {
	private static final boolean DEBUG = true;

	private static int LOG_MAXLENGTH = 2000;

	public static void e(String TAG, String msg) {
		if (msg != null) {
			int index = 0;
			int maxLength = LOG_MAXLENGTH;
			int strLength = msg.length();
			String sub;
			// Split long messages into chunks of LOG_MAXLENGTH, at most 100 chunks
			while (index < 100) {
				if (strLength <= maxLength) {
					sub = msg.substring(index * LOG_MAXLENGTH, strLength);
					Log.e(TAG, sub);
					break;
				}
				// Full pieces are tagged with TAG plus their index, and the last piece with the
				// bare TAG. A 4500-character message logs as TAG0, TAG1, then TAG.
				sub = msg.substring(index * LOG_MAXLENGTH, maxLength);
				Log.e(TAG + String.valueOf(index), sub);
				maxLength += LOG_MAXLENGTH;
				index++;
			}
		}
	}
	
	
}
