// Stand-in for the Baidu Map SDK's InfoWindow: a view shown above a map position (its bottom yOffset pixels below it).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position can not be null");
        }
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
