package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): an image for the map, by its resource.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
