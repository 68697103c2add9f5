package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): what an overlay is made from.
 */
public abstract class OverlayOptions {
    abstract Overlay build();
}
