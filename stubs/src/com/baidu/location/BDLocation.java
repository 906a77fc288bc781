// Stand-in for the Baidu Location SDK's BDLocation: one fix, taken from an android.location.Location
// (coordinates as the device gives them; no address, which the device does not give).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final int locType;

    BDLocation(Location l) {
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        radius = l.getAccuracy();
        direction = l.getBearing();
        locType = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public int getLocType() {
        return locType;
    }
}
