/*
 * Opens the GATT connection to one device from a background thread and turns each GATT callback
 * into a broadcast whose extras match those that BluetoothManager.processStep reads, so the
 * callbacks never drive the update directly. A connect leads to service discovery, and discovery
 * stores the GATT in BluetoothGattSingleton before the update screen is set up.
 */
package com.meizu.smart.wristband.ota.suota.async;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meizu.smart.wristband.ota.suota.DeviceActivity;
import com.meizu.smart.wristband.ota.suota.bluetooth.BluetoothGattSingleton;

/**
 * Connects to the device to update and hands its GATT on (publishProgress). Its GATT events go
 * out as broadcasts: "ConnectionState" with "state", and "BluetoothGattUpdate" with the
 * "characteristic" written or "read", the status "value" the device notified, or the
 * "descriptor" written; once its services are found, the update screen starts.
 */
public class DeviceConnectTask extends AsyncTask<Void, BluetoothGatt, Boolean> {

    private final Context context;
    private final BluetoothDevice device;
    /**
     * GATT callbacks arrive on another thread; this handler moves the screen work onto the main
     * looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public DeviceConnectTask(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            context.sendBroadcast(new Intent("ConnectionState").putExtra("state", newState));
            // Discovery starts only on a connect; the state is broadcast first in every case,
            // disconnects included, and discovery ends in onServicesDiscovered.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // the services can be found before publishProgress hands the GATT on
            main.post(() -> {
                // The GATT is stored before initMainScreen runs, so both the screen and
                // BluetoothManager find it set.
                BluetoothGattSingleton.setGatt(gatt);
                DeviceActivity.getInstance().initMainScreen();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            update("characteristic", characteristic.getUuid().toString());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Carries no UUID; each completed read makes processStep read the next queued
            // characteristic, so reads go out one at a time.
            context.sendBroadcast(new Intent("BluetoothGattUpdate").putExtra("read", true));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the first byte goes out, masked with 0xFF to the range 0..255, so a status byte
            // of 0x10 compares equal to SPOTAR_IMG_STARTED.
            context.sendBroadcast(new Intent("BluetoothGattUpdate").putExtra("value", characteristic.getValue()[0] & 0xFF));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            update("descriptor", descriptor.getUuid().toString());
        }
    };

    private void update(String key, String uuid) {
        // Only the UUID is broadcast; the callback's status argument is not passed on.
        context.sendBroadcast(new Intent("BluetoothGattUpdate").putExtra(key, uuid));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // connectGatt returns at once with autoConnect false, and the outcome arrives later in
        // onConnectionStateChange.
        publishProgress(device.connectGatt(context, false, callback));
        return true;
    }
}
