package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGattDescriptor;

import com.litesuits.bluetooth.exception.BleException;

/** Part of the LiteBluetooth replacement: the outcome of a descriptor write. */
public abstract class BleDescriptorCallback {
    public abstract void onSuccess(BluetoothGattDescriptor descriptor);

    public abstract void onFailure(BleException exception);
}
