package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): a shape put on the map.
 */
public class Overlay {
}
