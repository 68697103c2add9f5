/*
 * Owns the single GATT link to a band through a static LiteBluetooth, so BleApi and BleOrderQueue
 * reach it without a reference to this service. Connection progress flows from the GATT callback
 * into the states subject, which connect and connectObservable wait on; readRssi waits on rssis
 * the same way. A link counts as connected only once service discovery finishes. A drop clears the
 * command queue and reconnects when autoConnect or reconnectMode is set. Scans are cold
 * Observables that start on subscribe and stop on unsubscribe or timeout.
 */
package com.meizu.smart.wristband.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.BleDescriptorCallback;
import com.litesuits.bluetooth.exception.BleException;
import com.meizu.smart.wristband.models.bluetooth.BleTools;
import com.meizu.smart.wristband.servers.MusicControlService;
import com.meizu.smart.wristband.servers.SmsContentObserver;
import com.meizu.smart.wristband.servers.SoundPoolServer;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

/**
 * The band connection: scans, connects to one band, and keeps its GATT with LiteBluetooth. It
 * creates the BleOrderQueue that writes the commands, hands the band's notifications to BleTools,
 * and broadcasts the band's own lines ("NT+...") as "broadcast_notify_message"; the band looking
 * for the phone rings it, and its music keys go to MusicControlService. While it runs, incoming
 * SMS and the music player's state go to the band.
 */
public class BleService extends Service {

    /** The band's lines: it looks for the phone; a music key was pressed (play, pause, next, previous). */
    private static final String FIND_PHONE = "NT+FINDPHONE";
    private static final String MUSIC = "NT+MUSIC=";

    /**
     * Static so that gatt() works without the service instance; each onCreate replaces it.
     */
    private static LiteBluetooth liteBluetooth;

    private final MyBinder binder = new MyBinder();
    /**
     * Emits each state the GATT callback sets. A PublishSubject keeps no history, so a waiter must
     * subscribe before the change it needs or it will miss it.
     */
    private final PublishSubject<Integer> states = PublishSubject.create();
    /**
     * Carries each RSSI reading from onReadRemoteRssi to the Observable returned by readRssi.
     */
    private final PublishSubject<Integer> rssis = PublishSubject.create();
    private BluetoothAdapter adapter;
    private BluetoothDevice connectDevice;
    private int state = BluetoothProfile.STATE_DISCONNECTED;
    private boolean autoConnect;
    private boolean reconnectMode;
    /**
     * The last scan's callback, kept so stopScan can end that scan from outside its Observable.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;
    private Subscription notifySubscription;
    private SoundPoolServer soundPoolServer;
    private SmsContentObserver smsObserver;

    public class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /** The GATT of the band that is connected, or null. */
    static BluetoothGatt gatt() {
        return liteBluetooth == null ? null : liteBluetooth.getBluetoothGatt();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.i("onConnectionStateChange " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link-level connection is not yet usable: state does not change here and
                // becomes CONNECTED only in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state = BluetoothProfile.STATE_DISCONNECTED;
                // The queue is cleared before the new state is published to listeners.
                BleOrderQueue.clearBleCmd();
                states.onNext(state);
                // Reconnects to the same device with the library's auto-connect on, whichever flag
                // asked for it. disconnectConnection clears both flags before closing, so a
                // deliberate close does not reconnect here.
                if ((autoConnect || reconnectMode) && connectDevice != null) {
                    state = BluetoothProfile.STATE_CONNECTING;
                    liteBluetooth.connect(connectDevice, true);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery status is not checked: any completion marks the link CONNECTED and
            // releases connectObservable's waiters.
            state = BluetoothProfile.STATE_CONNECTED;
            states.onNext(state);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification's raw bytes go to BleTools; the lines this service and BleApi
            // read come from BleTools.lines().
            BleTools.received(characteristic.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            rssis.onNext(rssi);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        liteBluetooth = new LiteBluetooth(this);
        liteBluetooth.addGattCallback(gattCallback);
        // The instance is not kept here; BleApi and this service reach the queue only through its
        // static methods.
        new BleOrderQueue(this, liteBluetooth);
        // Only lines starting with "NT+" are handled. Each one is rebroadcast with "\r\n"
        // appended, and find-phone and music lines also trigger their own action.
        notifySubscription = BleTools.lines().filter(line -> line.startsWith("NT+")).subscribe(line -> {
            Intent intent = new Intent("broadcast_notify_message");
            intent.putExtra("broadcast_notify_message_data", line + "\r\n");
            sendBroadcast(intent);
            if (line.startsWith(FIND_PHONE)) {
                SoundPoolServer.play(this);
            } else if (line.startsWith(MUSIC)) {
                // The action is the fixed prefix followed by the text after MUSIC; for example,
                // the line "NT+MUSIC=X" gives the prefix plus "X".
                sendBroadcast(new Intent("desay." + line.substring(MUSIC.length())));
            }
        });
        soundPoolServer = new SoundPoolServer(this);
        soundPoolServer.start();
        smsObserver = new SmsContentObserver(this, new Handler());
        // Passing true for notifyForDescendants means changes under any path below the SMS root
        // also reach smsObserver; onDestroy unregisters it.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        startService(new Intent(this, MusicControlService.class));
    }

    @Override
    public void onDestroy() {
        // disconnectConnection runs last and clears the reconnect flags before closing, so this
        // teardown does not start a new connection.
        notifySubscription.unsubscribe();
        soundPoolServer.stop();
        getContentResolver().unregisterContentObserver(smsObserver);
        stopService(new Intent(this, MusicControlService.class));
        disconnectConnection();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt();
    }

    public BluetoothDevice getConnectDevice() {
        return connectDevice;
    }

    public boolean isConnected() {
        // True only after service discovery; while a connect is in progress, isConnecting is true
        // instead.
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean checkUUID(UUID uuid) {
        BluetoothGatt gatt = gatt();
        // False both while disconnected and when the band lacks the service; getService sees only
        // services that have been discovered.
        return gatt != null && gatt.getService(uuid) != null;
    }

    /** Each advertising device once, until the timeout (ms) or until unsubscribed. */
    public Observable<BleDevice> scanNewDevice(long timeout, boolean checkScanMode) {
        // Each subscription starts its own LE scan. The scan stops when that subscription ends,
        // whether by timeout, by first() downstream or by unsubscribing.
        Observable<BleDevice> found = Observable.create(subscriber -> {
            BluetoothAdapter.LeScanCallback callback = (device, rssi, record) -> {
                BleDevice bleDevice = new BleDevice();
                bleDevice.setDevice(device);
                bleDevice.setName(device.getName());
                bleDevice.setRssi(rssi);
                bleDevice.setRecord(record);
                subscriber.onNext(bleDevice);
            };
            // Only the newest scan's callback is remembered, so stopScan stops that scan and no
            // earlier one.
            scanCallback = callback;
            adapter.startLeScan(callback);
            subscriber.add(Subscriptions.create(() -> adapter.stopLeScan(callback)));
        });
        // distinct keys on the MAC address, so a device seen many times is emitted once, with the
        // RSSI of its first sighting. The main-thread timer completes the stream after timeout ms
        // even if devices keep arriving.
        return found.distinct(device -> device.getDevice().getAddress())
                .takeUntil(Observable.timer(timeout, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()));
    }

    /** The devices found whose name begins with one of the product names or whose address is listed. */
    public Observable<BleDevice> scanForSupportDevice(long timeout, String[] productName, String[] productAddress,
                                                      boolean checkScanMode) {
        // A null name or address array matches nothing for that test. For example, names {"B10"}
        // let "B10-1234" through but drop an unnamed device unless its address is listed exactly,
        // with the same case.
        List<String> addresses = productAddress == null ? Collections.emptyList() : Arrays.asList(productAddress);
        return scanNewDevice(timeout, checkScanMode).filter(device -> {
            for (String name : productName == null ? new String[0] : productName) {
                if (device.getName() != null && device.getName().startsWith(name)) {
                    return true;
                }
            }
            return addresses.contains(device.getDevice().getAddress());
        });
    }

    public void stopScan() {
        if (scanCallback != null) {
            adapter.stopLeScan(scanCallback);
        }
    }

    /** Scans for the device of the MAC, then connects to it. */
    public Observable<BluetoothDevice> connectToMac(long timeout, String mac, boolean autoConnect) {
        // The address match ignores case, and first() ends the scan as soon as the device appears.
        // If the scan times out without it, first() fails with NoSuchElementException; the connect
        // then has its own timeout.
        return scanNewDevice(timeout, false).filter(device -> device.getDevice().getAddress().equalsIgnoreCase(mac))
                .first().concatMap(device -> connect(device.getDevice(), timeout, autoConnect));
    }

    public Observable<BluetoothDevice> connectToMacWithoutScan(long timeout, String mac, boolean autoConnect) {
        // Skips scanning: the adapter builds a device for the MAC, which must be a well-formed
        // address or getRemoteDevice throws.
        return connect(adapter.getRemoteDevice(mac), timeout, autoConnect);
    }

    /** Connects to the supported device of the strongest signal found within the timeout. */
    public Observable<BluetoothDevice> connectToBestDevice(long timeout, String[] productName, String[] productAddress) {
        return scanForSupportDevice(timeout, productName, productAddress, false)
                .reduce(new ArrayList<BleDevice>(), (list, device) -> {
                    list.add(device);
                    return list;
                })
                .concatMap(list -> {
                    if (list.isEmpty()) {
                        return Observable.error(new Throwable("no device found"));
                    }
                    // The highest RSSI wins, RSSI being in negative dBm: -50 beats -70 because -50
                    // - (-70) > 0. On a tie, Collections.max keeps the device found first.
                    BleDevice best = Collections.max(list, (a, b) -> a.getRssi() - b.getRssi());
                    return connect(best.getDevice(), timeout, false);
                });
    }

    private Observable<BluetoothDevice> connect(BluetoothDevice device, long timeout, boolean autoConnect) {
        return Observable.<BluetoothDevice>create(subscriber -> {
            // The waiter subscribes to states before the connect starts, so a CONNECTED state
            // published during connecting is not missed.
            connectObservable(timeout).unsafeSubscribe(subscriber);
            // connectDevice and autoConnect are what the disconnect handler uses to decide
            // whether, and to what, to reconnect.
            connectDevice = device;
            this.autoConnect = autoConnect;
            state = BluetoothProfile.STATE_CONNECTING;
            liteBluetooth.connect(device, autoConnect);
        });
    }

    /** The connected device, once the connection is up; fails after the timeout (ms). */
    public Observable<BluetoothDevice> connectObservable(long timeout) {
        if (isConnected()) {
            return Observable.just(connectDevice);
        }
        // first() completes on the first CONNECTED state, and timeout fails with a
        // TimeoutException if none arrives within timeout ms. connectDevice is read when that
        // state arrives, not when this method is called.
        return states.filter(newState -> newState == BluetoothProfile.STATE_CONNECTED).first()
                .map(newState -> connectDevice)
                .timeout(timeout, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    }

    public boolean disconnectConnection() {
        // Both flags are cleared before closing, so a disconnect callback caused by the close does
        // not reconnect.
        autoConnect = false;
        reconnectMode = false;
        liteBluetooth.closeBluetoothGatt();
        // State is set directly; nothing is published to states here.
        state = BluetoothProfile.STATE_DISCONNECTED;
        return true;
    }

    public Observable<Boolean> disconnectObservable(long timeout) {
        return Observable.just(disconnectConnection());
    }

    /** Lets the firmware update take the band: drops the connection and does not reconnect. */
    public boolean OTAdisconnect() {
        return disconnectConnection();
    }

    public boolean disableAutoConnect() {
        autoConnect = false;
        return true;
    }

    public boolean disableOtaConnect() {
        return true;
    }

    public boolean setAutoConnect(boolean autoConnect, String productName) {
        this.autoConnect = autoConnect;
        return true;
    }

    public void setReconnectMode(boolean reconnectMode) {
        this.reconnectMode = reconnectMode;
    }

    /** Turns on notification of the characteristic by writing 01 00 to its descriptor. */
    public Observable<Boolean> enableCharacteristicNotify(String serviceUUID, String characteristicUUID,
                                                          String descriptorUUID) {
        // Goes through LiteBluetooth's connector, not BleOrderQueue, so this write is not queued
        // behind BleApi's commands.
        return Observable.create(subscriber -> liteBluetooth.newBleConnector()
                .withUUIDString(serviceUUID, characteristicUUID, descriptorUUID)
                .writeDescriptor(new byte[] {0x01, 0x00}, new BleDescriptorCallback() {
                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        subscriber.onError(exception);
                    }
                }));
    }

    public Observable<Integer> readRssi(String macaddr) {
        return Observable.create(subscriber -> {
            // Listens for the next reading before requesting one, so a fast reply is not missed.
            // With no link, or a refused request, the Observable ends with an error instead.
            rssis.first().unsafeSubscribe(subscriber);
            BluetoothGatt gatt = gatt();
            if (gatt == null || !gatt.readRemoteRssi()) {
                subscriber.onError(new Throwable("not connected"));
            }
        });
    }
}
