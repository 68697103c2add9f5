/*
 * Gathers the update's GATT UUIDs, the status and signal values that BluetoothManager matches and
 * writes, and a few helpers. uuid16 expands short ids, the preference helpers keep the user's last
 * inputs in one private preferences file, and gpioStringToInt turns pin names into the numbers
 * that the GPIO map write packs.
 */
package com.meizu.smart.wristband.ota.suota.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The firmware update's constants: the GATT ids of the device information and of the SUOTA
 * service, and the settings kept between updates.
 */
public class Statics {

    public static final UUID ORG_BLUETOOTH_SERVICE_DEVICE_INFORMATION = uuid16(0x180A);
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING = uuid16(0x2A29);
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING = uuid16(0x2A24);
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING = uuid16(0x2A26);
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING = uuid16(0x2A28);
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = uuid16(0x2902);

    public static final UUID SPOTA_SERVICE_UUID = uuid16(0xFEF5);
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    /** The device's status: the image has started, a block or the whole image is fine. */
    public static final int SPOTAR_IMG_STARTED = 0x10;
    /**
     * Step 5 and step 6 both wait for this status; processStep tells them apart by its step.
     */
    public static final int SPOTAR_CMP_OK = 0x02;
    /** The memory device values that end the transfer and reboot into the new image. */
    public static final int END_SIGNAL = 0xFE000000;
    public static final int REBOOT_SIGNAL = 0xFD000000;

    private static final String PREFS = "suota";

    private static UUID uuid16(int id) {
        // Places the 16-bit id into the Bluetooth base UUID, in lower case through %04x: 0x180A
        // becomes 0000180a-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; every helper below opens the same file by name.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setFileDirectoriesCreated(Context context) {
        prefs(context).edit().putBoolean("directories", true).apply();
    }

    /** The value last given for the input; a memory type (keys 100, 101) is 3, SPI, at first. */
    public static String getPreviousInput(Context context, int key) {
        // Each key is stored as "input" plus its number, so key 100 lives under input100.
        return prefs(context).getString("input" + key, key >= 100 ? "3" : "");
    }

    public static void setPreviousInput(Context context, int key, String value) {
        prefs(context).edit().putString("input" + key, value).apply();
    }

    /** A pin "Pp_n" as (port << 4) | n; a plain number as itself. */
    public static int gpioStringToInt(String gpio) {
        if (gpio.startsWith("P")) {
            String[] portPin = gpio.substring(1).split("_");
            // Example: "P1_2" gives (1 << 4) | 2 = 18 and "P0_5" gives 5; a pin above 15 would
            // overlap the port bits. A P string without an underscore throws
            // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
            return (Integer.parseInt(portPin[0]) << 4) | Integer.parseInt(portPin[1]);
        }
        return Integer.parseInt(gpio);
    }
}
