/*
 * Each locate() call stops the client left running by the previous call and starts a fresh client
 * on the application context. The first fix delivered to the listener stops that client and then
 * reaches the callback. mClient holds the one running client and is shared by locate, the listener
 * and stopLocate.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One-shot location through the Baidu location client: locate() hands the first fix (Baidu
 * coordinates, bd09ll) to the callback and then stops.
 */
public class LocationUtil {

    public interface LocationCallBack {
        void onLocation(BDLocation location);
    }

    private static LocationUtil instance;
    private LocationClient mClient;

    private LocationUtil() {
    }

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    public void locate(Context context, final LocationCallBack callBack) {
        stopLocate();
        final LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        // A scan span of 0 asks the client for a single fix rather than periodic updates.
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops only if this client is still the current one, so a late fix from an old
                // client cannot stop a newer request.
                if (mClient == client) {
                    stopLocate();
                }
                // A null fix is dropped, so the callback may never run.
                if (callBack != null && location != null) {
                    callBack.onLocation(location);
                }
            }
        });
        mClient = client;
        client.start();
    }

    public void stopLocate() {
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks the GPS provider only; a missing service counts as off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
