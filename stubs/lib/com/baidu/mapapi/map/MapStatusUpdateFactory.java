package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): makes map status changes.
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
