/*
 * Returns the text after the last slash of a path, or the whole path if it has no slash; null or
 * empty input returns null.
 */
package com.zenmeno.share.maintenance.utils;

import android.text.TextUtils;

public class DiagnoseUtils {
    public static String getFileName(String filePath){
        if(!TextUtils.isEmpty(filePath)){
          return  filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        return null;
    }
}
