// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of camera, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }
}
