package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the wristband, which no machine here has. Under Robolectric it advertises to the
 * phone's LE scans and, once the app opens a GATT to it, plays the band's side of service 0x190A:
 * it takes the "AT+..." commands written to characteristic 0x0001 and answers each from its own
 * state (step log, today's steps, battery, version, serial, and the settings it was sent) as lines
 * notified on 0x0002; while a run is on it notifies "NT+HEART=..." every second. It also
 * serves its device information and takes a firmware update over the SUOTA service: it answers
 * each step with its status, checks the image's CRC, and after the reboot runs the new version
 * (the image's first line, "VER=...").
 */
public class BandStandIn {

    public static final UUID SERVICE = UUID.fromString("0000190a-0000-1000-8000-00805f9b34fb");
    public static final UUID REQUEST = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID INFORMATION = uuid16(0x180A);
    private static final UUID SUOTA = uuid16(0xFEF5);
    private static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    private static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    private static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    private static final UUID SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    private static final UUID[] SUOTA_CHARACTERISTICS = {MEM_DEV, UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651"),
            UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4"), PATCH_LEN, PATCH_DATA, SERV_STATUS};

    private static final SimpleDateFormat LOG_TIME = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

    public final String name;
    public final String mac;
    public final BluetoothDevice device;

    /** The last arguments of each command that carried some, e.g. "AT+HANDSUP" -> "1,0800,2200". */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** Every command line taken, in order. */
    public final List<String> commands = new ArrayList<>();
    public int battery = 850;
    public String version = "102";
    public String serial = "SN0001";
    public int steps;
    public int heartRate = 72;
    public boolean bonded;
    public int runMode;
    private final List<Object[]> log = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int blockSize;
    private int blockReceived;
    private boolean advertising;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic response;

    public BandStandIn(String name, String mac) {
        this.name = name;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> handler.post(() -> attach(newGatt)));
    }

    /**
     * Adds a record to the step log: the steps of the ten minutes from the time, and their kind, a
     * kind of step or, for a record of sleep, a sleep state (MonitorData.SLEEP_...).
     */
    public void addSteps(Date time, int count, int type) {
        log.add(new Object[] {time, count, type});
        steps += count;
    }

    /** Starts or stops advertising; a band that does not advertise is not found. */
    public void setAdvertising(boolean on) {
        advertising = on;
        handler.removeCallbacks(advertise);
        if (on) {
            handler.post(advertise);
        }
    }

    public boolean isConnected() {
        return app != null;
    }

    /** The advertisement: flags, the name, and the MAC in the manufacturer data. */
    public byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.writeBytes(nameBytes);
        record.write(9);
        record.write(0xFF);
        record.write(0x5A);
        record.write(0x00);
        for (String part : mac.split(":")) {
            record.write(Integer.parseInt(part, 16));
        }
        return record.toByteArray();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (advertising) {
                for (BluetoothAdapter.LeScanCallback callback
                        : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                    // Every scan result carries the same signal strength of -50, unlike a real LE
                    // scan, which reports the strength measured for each advertisement and varies
                    // with distance.
                    callback.onLeScan(device, -50, scanRecord());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    private void attach(BluetoothGatt newGatt) {
        if (!advertising) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {REQUEST, RESPONSE}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadow.allowCharacteristicNotification(characteristic);
        }
        response = service.getCharacteristic(RESPONSE);
        shadow.addDiscoverableService(service);
        BluetoothGattService information = new BluetoothGattService(INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[] values = {name, name, version, version};
        int[] ids = {0x2A29, 0x2A24, 0x2A26, 0x2A28};
        for (int i = 0; i < ids.length; i++) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid16(ids[i]),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(values[i]);
            information.addCharacteristic(characteristic);
        }
        shadow.addDiscoverableService(information);
        BluetoothGattService suota = new BluetoothGattService(SUOTA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : SUOTA_CHARACTERISTICS) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            suota.addCharacteristic(characteristic);
            shadow.allowCharacteristicNotification(characteristic);
        }
        shadow.addDiscoverableService(suota);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BluetoothGattCallback appCallback = app;
                    app = null;
                    runMode = 0;
                    appCallback.onConnectionStateChange(g, status, newState);
                } else {
                    app.onConnectionStateChange(g, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                if (characteristic.getUuid().equals(REQUEST)) {
                    take(characteristic.getValue());
                } else if (characteristic.getService().getUuid().equals(SUOTA)) {
                    update(characteristic.getUuid(), characteristic.getValue());
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        shadow.notifyConnection(mac);
    }

    private void take(byte[] chunk) {
        written.writeBytes(chunk);
        String text = written.toString(StandardCharsets.UTF_8);
        int end = text.lastIndexOf("\r\n");
        if (end >= 0) {
            written.reset();
            written.writeBytes(text.substring(end + 2).getBytes(StandardCharsets.UTF_8));
            for (String line : text.substring(0, end).split("\r\n")) {
                commands.add(line);
                String reply = answer(line);
                handler.post(() -> notifyLine(reply));
            }
        }
    }

    /** Notifies a line to the app, in pieces of 20 bytes. */
    public void notifyLine(String line) {
        if (app == null) {
            return;
        }
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += 20) {
            response.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            app.onCharacteristicChanged(gatt, response);
        }
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** The SUOTA side: memory choice, block size, image data, end of transfer and reboot. */
    private void update(UUID characteristic, byte[] value) {
        ByteBuffer data = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (characteristic.equals(MEM_DEV)) {
            int command = data.getInt() >>> 24;
            if (command == 0xFE) {
                byte[] received = image.toByteArray();
                byte crc = 0;
                for (int i = 0; i < received.length - 1; i++) {
                    crc ^= received[i];
                }
                status(received.length > 0 && crc == received[received.length - 1] ? 0x02 : 0x04);
            } else if (command == 0xFD) {
                String text = new String(image.toByteArray(), StandardCharsets.US_ASCII);
                if (text.startsWith("VER=")) {
                    version = text.substring(4, text.indexOf('\n'));
                }
                handler.postDelayed(() -> gatt.disconnect(), 100);
            } else {
                image.reset();
                status(0x10);
            }
        } else if (characteristic.equals(PATCH_LEN)) {
            blockSize = data.getShort();
            blockReceived = 0;
        } else if (characteristic.equals(PATCH_DATA)) {
            image.writeBytes(value);
            blockReceived += value.length;
            if (blockReceived >= blockSize) {
                blockReceived = 0;
                status(0x02);
            }
        }
    }

    /** Notifies the SUOTA status. */
    private void status(int value) {
        handler.post(() -> {
            BluetoothGattCharacteristic statusCharacteristic = gatt.getService(SUOTA).getCharacteristic(SERV_STATUS);
            statusCharacteristic.setValue(new byte[] {(byte) value});
            app.onCharacteristicChanged(gatt, statusCharacteristic);
        });
    }

    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            if (runMode == 1 && app != null) {
                notifyLine("NT+HEART=" + heartRate);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private String answer(String line) {
        String cmd = line.split("=")[0];
        String args = line.contains("=") ? line.substring(line.indexOf('=') + 1) : null;
        if (args != null) {
            settings.put(cmd, args);
        }
        switch (cmd) {
            case "AT+VER":
                return cmd + "=" + version;
            case "AT+SN":
                return cmd + "=" + serial;
            case "AT+BATT":
                return cmd + "=" + battery;
            case "AT+TIMEZONE":
                return args == null ? cmd + "=8" : cmd + ":OK";
            case "AT+PACE":
                if (args != null) {
                    steps = Integer.parseInt(args);
                }
                return cmd + "=" + steps;
            case "AT+BOND":
                bonded = true;
                return cmd + ":OK";
            case "AT+HEART":
                return "1".equals(args) ? cmd + "=" + heartRate : cmd + ":OK";
            case "AT+RUN":
                runMode = Integer.parseInt(args);
                handler.removeCallbacks(heartBeat);
                handler.postDelayed(heartBeat, 1000);
                return cmd + "=" + steps;
            case "AT+DATA": {
                int index = args == null ? 0 : Integer.parseInt(args);
                if (index >= log.size()) {
                    return cmd + "=0";
                }
                Object[] record = log.get(index);
                return cmd + "=" + log.size() + "," + index + "," + LOG_TIME.format((Date) record[0]) + ","
                        + record[1] + "," + record[2];
            }
            case "AT+PUSH":
            case "AT+RD":
            case "AT+RESETREAS":
            case "AT+ZI":
                return cmd + "=OK";
            case "AT+OFF":
                handler.postDelayed(() -> {
                    setAdvertising(false);
                    gatt.disconnect();
                }, 100);
                return cmd + ":OK";
            default:
                return cmd + ":OK";
        }
    }
}
