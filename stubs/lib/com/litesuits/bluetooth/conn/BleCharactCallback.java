package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.litesuits.bluetooth.exception.BleException;

/** Part of the LiteBluetooth replacement: the outcome of a characteristic write. */
public abstract class BleCharactCallback {
    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
