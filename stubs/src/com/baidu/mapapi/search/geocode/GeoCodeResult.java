// Stand-in for the Baidu Search SDK's GeoCodeResult: the position found for an address. GeoCoder here only
// reverse-geocodes (all the app asks), so none is made yet.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
