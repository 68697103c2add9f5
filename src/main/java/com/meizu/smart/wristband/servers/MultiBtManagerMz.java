/*
 * Turns the band settings kept on the server into actions on the phone. The smart alert switch
 * always goes to DBUserApi.setOtherInfo under Other.Type.smart as one string of ten switches,
 * whatever the link state. The language and the heart rate interval are sent to the band only when
 * isConnected finds a connected BleServer. Otherwise they are dropped, not queued, so a caller
 * must send them again after the band connects.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.models.bluetooth.FBBleApi1;
import com.meizu.smart.wristband.models.database.entity.Other;

/**
 * Applies the settings the server keeps for the band: the smart alerts are the switches of the
 * app notifications forwarded to the band; the language and the heart rate interval go to the
 * band when it is connected.
 */
public class MultiBtManagerMz {

    /**
     * Ten dash-separated switches that are set or cleared together; setSmartAlert never writes a
     * mixed pattern.
     */
    private static final String ALL_ON = "1-1-1-1-1-1-1-1-1-1";
    private static final String ALL_OFF = "0-0-0-0-0-0-0-0-0-0";

    public static void setSmartAlert(Context context, boolean on) {
        DBUserApi.setOtherInfo(context, Other.Type.smart, on ? ALL_ON : ALL_OFF);
    }

    public static void setLanguage(Context context, int language) {
        if (isConnected(context)) {
            // The command is subscribed with SubscriberErrorCatch and nothing is returned, so the
            // caller learns nothing of the outcome.
            FBBleApi1.setLan(language).subscribe(new SubscriberErrorCatch<>());
        }
    }

    /** Seconds between heart rate measures. */
    public static void setHeartTime(Context context, int seconds) {
        if (isConnected(context)) {
            // The first argument is always false; only the interval comes from the caller.
            FBBleApi1.setRunSetting(false, seconds).subscribe(new SubscriberErrorCatch<>());
        }
    }

    private static boolean isConnected(Context context) {
        // getBleInstance may give null, which counts as not connected.
        BleServer server = BleServer.getBleInstance(context);
        return server != null && server.isConnected();
    }
}
