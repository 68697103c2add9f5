package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): a change of where the map looks.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
