/*
 * Holds one scan result: the platform device, its name, a mode value, the raw record bytes and the
 * signal strength, each stored and read back through plain accessors.
 */
package com.meizu.smart.wristband.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    BluetoothDevice device;
    String name;
    int mode;
    byte[] record;
    int rssi;

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public byte[] getRecord() {
        return record;
    }

    public int getRssi() {
        return rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecord(byte[] record) {
        // The array reference is kept as given, so caller and getter share the same bytes.
        this.record = record;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
