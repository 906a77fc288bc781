// Stand-in for the Baidu Map SDK's BaiduMap: the state behind a MapView (camera, overlays, info window,
// location layer) and its listeners, called back when the camera moves (by code or by dragging) and on taps.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    // the SDK opens on central Beijing at level 12
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            redraw();
        }
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        redraw();
    }

    public final void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoWindowView(window.view);
    }

    public final void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public final void setMapStatus(MapStatusUpdate update) {
        apply(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Moves at once; the listener hears of it as of an animation. */
    public final void animateMapStatus(MapStatusUpdate update) {
        apply(update, OnMapStatusChangeListener.REASON_API_ANIMATION);
    }

    private void apply(MapStatusUpdate update, final int reason) {
        final MapStatus next = status.merge(update.change);
        if (next.sameAs(status)) {
            return;
        }
        status = next;
        redraw();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(next);
                    statusListener.onMapStatusChangeStart(next, reason);
                    statusListener.onMapStatusChange(next);
                    statusListener.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    void dragStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_GESTURE);
        }
    }

    void dragTo(LatLng target) {
        status = new MapStatus(target, status.zoom);
        redraw();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /** A tap: the top-most marker under it gets the click, else the map. */
    void tap(Marker marker, LatLng point) {
        if (marker != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void redraw() {
        view.requestLayout();
        view.invalidate();
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
