// Stand-in for the Baidu Map SDK's MapPoi: a point of interest on the base map. The stand-in map draws no base map, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
}
