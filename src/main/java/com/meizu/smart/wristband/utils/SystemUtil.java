/*
 * Asks LocationManager whether the GPS provider is switched on in settings; this says nothing
 * about having a fix.
 */
package com.meizu.smart.wristband.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * The phone's state.
 */
public class SystemUtil {

    public static boolean isGpsEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
