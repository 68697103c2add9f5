package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): makes map images.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        // Only keeps the id; no image is loaded, so a bad id goes unnoticed.
        return new BitmapDescriptor(resourceId);
    }
}
