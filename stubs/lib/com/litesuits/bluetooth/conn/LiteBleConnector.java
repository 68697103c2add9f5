package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.exception.BleException;

import java.util.UUID;

/**
 * Part of the LiteBluetooth replacement: one write to a characteristic or to one of its
 * descriptors, answered through its callback once the GATT reports the write.
 */
public class LiteBleConnector {

    private final LiteBluetooth liteBluetooth;
    private UUID service;
    private UUID characteristic;
    private UUID descriptor;

    public LiteBleConnector(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
    }

    public LiteBleConnector withUUIDString(String service, String characteristic, String descriptor) {
        this.service = UUID.fromString(service);
        this.characteristic = UUID.fromString(characteristic);
        this.descriptor = descriptor == null ? null : UUID.fromString(descriptor);
        return this;
    }

    private BluetoothGattCharacteristic findCharacteristic() {
        BluetoothGatt gatt = liteBluetooth.getBluetoothGatt();
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(byte[] data, final BleCharactCallback callback) {
        final BluetoothGattCharacteristic target = findCharacteristic();
        if (target == null) {
            callback.onFailure(new BleException("characteristic not found: " + characteristic));
            return false;
        }
        BluetoothGattCallback answer = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                if (written.getUuid().equals(target.getUuid())) {
                    liteBluetooth.removeGattCallback(this);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(written);
                    } else {
                        callback.onFailure(new BleException("write failed, status " + status));
                    }
                }
            }
        };
        liteBluetooth.addGattCallback(answer);
        target.setValue(data);
        if (!liteBluetooth.getBluetoothGatt().writeCharacteristic(target)) {
            liteBluetooth.removeGattCallback(answer);
            callback.onFailure(new BleException("write not started"));
            return false;
        }
        return true;
    }

    public boolean writeDescriptor(byte[] data, final BleDescriptorCallback callback) {
        BluetoothGattCharacteristic owner = findCharacteristic();
        final BluetoothGattDescriptor target = owner == null ? null : owner.getDescriptor(descriptor);
        if (target == null) {
            callback.onFailure(new BleException("descriptor not found: " + descriptor));
            return false;
        }
        liteBluetooth.addGattCallback(new BluetoothGattCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor written, int status) {
                if (written == target) {
                    liteBluetooth.removeGattCallback(this);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(written);
                    } else {
                        callback.onFailure(new BleException("descriptor write failed, status " + status));
                    }
                }
            }
        });
        BluetoothGatt gatt = liteBluetooth.getBluetoothGatt();
        gatt.setCharacteristicNotification(owner, true);
        target.setValue(data);
        return gatt.writeDescriptor(target);
    }
}
