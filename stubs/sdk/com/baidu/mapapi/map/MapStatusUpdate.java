// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (the SDK is not served
// here): a change of what the map shows, here the bounds to fit into a width and height in pixels.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(LatLngBounds bounds, int width, int height) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }
}
