/*
 * Answers whether Bluetooth LE is usable right now.
 */
package dolphin.tools.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Bluetooth LE can be used now: the phone has it and the adapter is on.
 */
public class BleUtil {

    public static boolean checkBleEnable(Context context) {
        // The feature check comes first, since a phone without BLE can still have a classic
        // Bluetooth adapter.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing service or adapter counts as not usable, as does an adapter that is switched
        // off.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
