/*
 * Keeps the update's GATT in static state shared by the whole process: DeviceConnectTask sets it
 * on the main thread once services are found, and BluetoothManager reads it for every read and
 * write. getGatt returns null until setGatt runs.
 */
package com.meizu.smart.wristband.ota.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The GATT of the device being updated, and its memory information characteristic.
 */
public class BluetoothGattSingleton {

    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic spotaMemInfoCharacteristic;

    public static BluetoothGatt getGatt() {
        return gatt;
    }

    public static void setGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
    }

    public static void setSpotaMemInfoCharacteristic(BluetoothGattCharacteristic characteristic) {
        spotaMemInfoCharacteristic = characteristic;
    }
}
