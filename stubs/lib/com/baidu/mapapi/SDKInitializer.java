package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry here): the SDK needs no setup here.
 */
public class SDKInitializer {
    /**
     * Does nothing here, unlike the real SDK, which sets itself up and checks its key.
     */
    public static void initialize(Context context) {
    }
}
