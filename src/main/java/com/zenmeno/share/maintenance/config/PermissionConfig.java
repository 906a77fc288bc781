package com.zenmeno.share.maintenance.config;

import android.Manifest;

/**
 * Runtime permissions asked for at start and before scanning, locating and calling.
 */
public class PermissionConfig {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
