/*
 * A BroadcastReceiver whose onReceive, called on the main thread for each matching broadcast,
 * takes no action in this class.
 */
package com.meizu.smart.wristband.ota.suota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver of the update's broadcasts; the update screen says what each one does.
 */
public class BluetoothGattReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
