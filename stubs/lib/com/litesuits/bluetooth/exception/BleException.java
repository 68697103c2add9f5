package com.litesuits.bluetooth.exception;

/** Part of the LiteBluetooth replacement: why a GATT operation failed. */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
