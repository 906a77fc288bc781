// Stand-in for the Baidu Map SDK's MapStatus: the camera (centre and zoom level). Built partly, a missing part keeps the map's current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** This status with the parts that other sets. */
    MapStatus merge(MapStatus other) {
        float z = Float.isNaN(other.zoom) ? zoom : Math.max(4f, Math.min(21f, other.zoom));
        return new MapStatus(other.target != null ? other.target : target, z);
    }

    boolean sameAs(MapStatus o) {
        return o.zoom == zoom && o.target.latitude == target.latitude && o.target.longitude == target.longitude;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
