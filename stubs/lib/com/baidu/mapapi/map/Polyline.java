package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): a line through points on the map.
 */
public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final int color;

    Polyline(List<LatLng> points, int width, int color) {
        this.points = new ArrayList<>(points);
        this.width = width;
        this.color = color;
    }
}
