/*
 * Only sets type to 1 in its constructor; every step of the transfer comes unchanged from
 * BluetoothManager.
 */
package com.meizu.smart.wristband.ota.suota.bluetooth;

import android.content.Context;

/**
 * The update of a SUOTA device, in blocks of 240 bytes.
 */
public class SuotaManager extends BluetoothManager {

    public SuotaManager(Context context) {
        super(context);
        type = 1;
    }
}
