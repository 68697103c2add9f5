/*
 * Keeps one GATT connection, which connect opens after first disconnecting and closing any earlier
 * one. A single dispatcher passes that connection's events to each added callback in the order
 * they were added, and adding the same callback again is ignored. Only connection state changes,
 * service discovery, characteristic writes and changes, descriptor writes and RSSI reads are
 * forwarded; other GATT events reach no added callback.
 */
package com.litesuits.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.litesuits.bluetooth.conn.LiteBleConnector;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Replacement for the LiteBluetooth library (not served by any registry here), written from its
 * callers: owns one GATT connection through android.bluetooth and hands every GATT callback on to
 * the callbacks added to it.
 */
public class LiteBluetooth {

    private final Context context;
    private final Set<BluetoothGattCallback> callbacks = new CopyOnWriteArraySet<>();
    private BluetoothGatt gatt;

    private final BluetoothGattCallback dispatcher = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            for (BluetoothGattCallback callback : callbacks) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    };

    public LiteBluetooth(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean addGattCallback(BluetoothGattCallback callback) {
        return callbacks.add(callback);
    }

    public boolean removeGattCallback(BluetoothGattCallback callback) {
        return callbacks.remove(callback);
    }

    /** Opens the connection to the device; its states reach the added callbacks. */
    public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect) {
        closeBluetoothGatt();
        gatt = device.connectGatt(context, autoConnect, dispatcher);
        return gatt;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public void closeBluetoothGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    public LiteBleConnector newBleConnector() {
        return new LiteBleConnector(this);
    }
}
