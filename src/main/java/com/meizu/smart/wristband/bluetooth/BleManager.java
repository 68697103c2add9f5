/*
 * Gives the app one shared entry point to a bound BleService, built lazily as a singleton whose
 * constructor binds the service through the application context. Binding is asynchronous: the
 * ServiceConnection below sets mService when the service arrives and clears it if the service goes
 * away. Every other public method forwards to mService when it is set and otherwise returns null,
 * false or does nothing. Callers must therefore handle null Observables and false results until
 * binding completes. release() drops the singleton and unbinds, so the next instance() call binds
 * again.
 */
package com.meizu.smart.wristband.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import dolphin.tools.util.LogUtil;

import java.util.UUID;

import rx.Observable;

public class BleManager {
    /**
     * Built by the first instance() call and reset to null by release().
     */
    private static BleManager _instance = null;
    private static Object _instanceLocker = new Object();
    private BleService mService = null;
    /**
     * Set as soon as bindService has been requested, not when the connection arrives; release()
     * clears it after unbinding.
     */
    private boolean service_Bind = false;
    boolean reconnectMode = false;
    /**
     * Kept from the first instance() call only; contexts passed to later calls are ignored.
     */
    Context context;

    /**
     * Double-checked creation: the outer test avoids locking once the manager exists, and the
     * inner test under _instanceLocker stops two racing threads from both constructing and
     * binding.
     */
    public static BleManager instance(Context context) {
        if (_instance == null) {
            synchronized (_instanceLocker) {
                if (_instance == null) {
                    _instance = new BleManager(context);
                }
            }
        }
        return _instance;
    }

    private BleManager(Context context) {
        this.context = context;
        Intent intent = new Intent(context, BleService.class);
        LogUtil.i("service_Bind = " + service_Bind);
        if (service_Bind) {
            return;
        }
        // BIND_AUTO_CREATE starts the service if it is not running; the call returns before
        // onServiceConnected, so mService is still null here.
        boolean bResult = context.getApplicationContext().bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        LogUtil.i("bindService bResult = " + bResult);
        // Set whatever bResult says, so release() will still call unbindService.
        service_Bind = true;
    }

    public boolean OTAdisconnect() {
        if (null != mService) return mService.OTAdisconnect();
        return false;
    }

    public boolean checkUUID(UUID uuid) {
        if (null != mService) return mService.checkUUID(uuid);
        return false;
    }

    /**
     * Like the other forwarding methods, this returns null before the service is bound, so callers
     * must check before subscribing.
     */
    public Observable<BluetoothDevice> connectObservable(long timeout) {
        if (null != mService) return mService.connectObservable(timeout);
        return null;
    }

    public Observable<BluetoothDevice> connectToMac(long timeout, String mac, boolean autoConnect) {
        LogUtil.i("mService = " + mService);
        if (null != mService) return mService.connectToMac(timeout, mac, autoConnect);
        return null;
    }

    public Observable<BluetoothDevice> connectToMacWithoutScan(long timeout, String mac, boolean
            autoConnect) {
        if (null != mService)
            return mService.connectToMacWithoutScan(timeout, mac, autoConnect);
        return null;
    }

    public Observable<BluetoothDevice> connectToBestDevice(long timeout, String[] productName,
                                                            String[] productAddress) {
        if (null != mService)
            return mService.connectToBestDevice(timeout, productName, productAddress);
        return null;
    }

    public boolean disableAutoConnect() {
        if (null != mService) return mService.disableAutoConnect();
        return false;
    }

    public boolean disableOtaConnect() {
        if (null != mService) return mService.disableOtaConnect();
        return false;
    }

    public boolean disconnectConnection() {
        if (null != mService) return mService.disconnectConnection();
        return false;
    }

    public Observable<Boolean> disconnectObservable(long timeout) {
        if (null != mService) return mService.disconnectObservable(timeout);
        return null;
    }

    public Observable<Boolean> enableCharacteristicNotify(String serviceUUID, String
            characteristicUUID, String descriptorUUID) {
        if (null != mService)
            return mService.enableCharacteristicNotify(serviceUUID, characteristicUUID,
                    descriptorUUID);
        return null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (null != mService) return mService.getBluetoothAdapter();
        return null;
    }

    public BluetoothGatt getBluetoothGatt() {
        if (null != mService) return mService.getBluetoothGatt();
        return null;
    }

    public BluetoothDevice getConnectDevice() {
        if (null != mService) return mService.getConnectDevice();
        return null;
    }

    public boolean isConnected() {
        if (null != mService) return mService.isConnected();
        return false;
    }

    public boolean isConnecting() {
        if (null != mService) return mService.isConnecting();
        return false;
    }

    public Observable<Integer> readRssi(String macaddr) {
        if (null != mService) return mService.readRssi(macaddr);
        return null;
    }

    /**
     * Clearing _instance first makes the next instance() call build a new manager and bind again.
     * The disconnect reaches the service only once it is connected; the binding is undone even
     * before then.
     */
    public void release() {
        _instance = null;
        disconnectConnection();
        LogUtil.i("service release");
        if (service_Bind) {
            // the service was bound through the application context
            context.getApplicationContext().unbindService(mServiceConnection);
            service_Bind = false;
        }
    }

    public Observable<BleDevice> scanForSupportDevice(long timeout, String[] productName,
                                                      String[] productAddress, boolean checkScanMode) {
        if (null != mService)
            return mService.scanForSupportDevice(timeout, productName, productAddress,
                    checkScanMode);
        return null;
    }

    public Observable<BleDevice> scanNewDevice(long timeout, boolean checkScanMode) {
        if (null != mService) return mService.scanNewDevice(timeout, checkScanMode);
        return null;
    }

    /**
     * True only means the request reached the service; the service's own result is not read.
     */
    public boolean setAutoConnect(boolean autoConnect, String productName) {
        Log.d("wxf_auto_connect", "BleManager   setAutoConnect productname = " + productName +
                ",mService = " + mService);
        if (null != mService) {
            mService.setAutoConnect(autoConnect, productName);
            return true;
        }
        return false;

    }

    /**
     * Ignored before binding; the local reconnectMode field is not updated either way.
     */
    public void setReconnectMode(boolean reconnectMode) {
        if (null != mService) {
            mService.setReconnectMode(reconnectMode);
        }
    }

    public void stopScan() {
        if (null != mService) {
            mService.stopScan();
        }
    }

    /**
     * Android delivers these callbacks on the main thread, and they are the only places mService
     * changes apart from construction.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i("onServiceConnected");
            // The cast requires the binder to come from BleService running in this process.
            mService = ((BleService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i("onServiceDisconnected");
            // Called when the service's process stops unexpectedly; forwarding methods fall back
            // to null or false until it reconnects.
            mService = null;
        }
    };
}
