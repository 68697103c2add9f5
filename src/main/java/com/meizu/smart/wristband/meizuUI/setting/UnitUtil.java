/*
 * Caches whether lengths are metric, read from the user's saved unit.
 */
package com.meizu.smart.wristband.meizuUI.setting;

import android.content.Context;

import com.meizu.smart.wristband.servers.DBUserApi;

/**
 * The units the user chose; length "0" is metric.
 */
public class UnitUtil {

    public static boolean unit_length_Metric = true;

    public static void getUnit(Context context) {
        // Any value but "0", null included, sets it to false.
        unit_length_Metric = "0".equals(DBUserApi.getLengthUnit(context));
    }
}
