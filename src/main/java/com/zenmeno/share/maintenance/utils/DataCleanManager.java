/*
 * Both static entry points walk the same two folders: the internal cache always, and the external
 * cache only while external storage is mounted. getFolderSize and deleteContents recurse
 * depth-first. deleteContents removes each child after its own contents, leaving the top folder
 * itself in place.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // A null listing is counted by its own length, which covers a plain file as well as an
        // unreadable directory.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
     */
    private static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        BigDecimal value = new BigDecimal(size);
        int unit = 0;
        BigDecimal step = new BigDecimal(1024);
        // Example: 3145728 bytes becomes 3072.00 after one division and 3.00 after the next,
        // giving "3.00MB". GB is the last unit, so larger sizes stay in GB.
        while (value.compareTo(step) >= 0 && unit < units.length - 1) {
            value = value.divide(step, 2, RoundingMode.HALF_UP);
            unit++;
        }
        if (unit == 0) {
            // Values under 1024 are printed as whole bytes, e.g. "512B".
            return size + units[0];
        }
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
