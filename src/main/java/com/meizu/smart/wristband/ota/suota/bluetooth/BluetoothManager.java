/*
 * Drives the transfer as a state machine. processStep is called once per broadcast and matches the
 * current step against the event the broadcast carries: a written characteristic UUID, a written
 * descriptor or a status the device notified. Each branch issues at most one GATT write and then
 * waits for that write's callback or the device's answer, so one operation is outstanding at a
 * time. The file, the pins and the memory settings must all be set before step 1 begins.
 */
package com.meizu.smart.wristband.ota.suota.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;

import com.meizu.smart.wristband.ota.suota.DeviceActivity;
import com.meizu.smart.wristband.ota.suota.data.File;
import com.meizu.smart.wristband.ota.suota.data.Statics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a firmware update over the SUOTA service, one step per "BluetoothGattUpdate" broadcast:
 * 1 turn on the status notification, 2 choose the memory (the device answers "image started"),
 * 3 set the pins, 4 set the block size, 5 send each block in chunks (the device answers "OK" per
 * block), 6 end the transfer (the device answers "OK" when the image checks), 7 reboot the device
 * into it. Progress goes out as "ProgressUpdate" with "progess" in percent.
 */
public abstract class BluetoothManager {

    /** 1: SUOTA, blocks of 240 bytes. */
    public int type;
    /** The device information characteristics still to read. */
    public final Queue<BluetoothGattCharacteristic> characteristicsQueue = new ConcurrentLinkedQueue<>();

    protected final Context context;
    private BluetoothDevice device;
    private File file;
    private String fileName;
    private int misoGpio;
    private int mosiGpio;
    private int csGpio;
    private int sckGpio;
    private int sclGpio;
    private int sdaGpio;
    private int imageBank;
    private int memoryType;
    /**
     * The current step; it stays 0 until an intent brings a step extra, and no branch matches step
     * 0.
     */
    private int step;
    private int block;
    private int chunk;
    /**
     * Set only when the reboot is written, and never cleared in this class.
     */
    private boolean finished;

    protected BluetoothManager(Context context) {
        this.context = context;
    }

    public void processStep(Intent intent) {
        // A completed read bypasses the step machine: the next queued characteristic is read and
        // nothing else happens.
        if (intent.getBooleanExtra("read", false)) {
            readNextCharacteristic();
            return;
        }
        if (intent.hasExtra("step")) {
            // The step extra is applied before the branches, so an intent carrying step 1 falls
            // into the first branch and starts again from the notification setup.
            step = intent.getIntExtra("step", 0);
        }
        String written = intent.getStringExtra("characteristic");
        // The value is -1 when the intent carries no status; -1 matches neither status constant,
        // so the status branches fire only on notifications.
        int status = intent.getIntExtra("value", -1);
        if (step == 1 && intent.hasExtra("step")) {
            // Notification needs both the local setCharacteristicNotification and the write of the
            // client configuration descriptor; that descriptor write's callback moves the machine
            // to step 2.
            BluetoothGattCharacteristic statusCharacteristic = characteristic(Statics.SPOTA_SERV_STATUS_UUID);
            BluetoothGattDescriptor config = statusCharacteristic.getDescriptor(Statics.CLIENT_CONFIG_DESCRIPTOR);
            gatt().setCharacteristicNotification(statusCharacteristic, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt().writeDescriptor(config);
        } else if (step == 1 && intent.hasExtra("descriptor")) {
            step = 2;
            // Example: memoryType 3 and imageBank 1 give 0x13000001, sent little-endian as 01 00
            // 00 13.
            write(Statics.SPOTA_MEM_DEV_UUID, uint32(((0x10 | memoryType) << 24) | imageBank));
        } else if (step == 2 && status == Statics.SPOTAR_IMG_STARTED) {
            step = 3;
            // Each pin takes one byte, so each must be in 0..255 or it spills into its neighbour.
            // Example: pins 5, 6, 3, 0 give 0x05060300.
            write(Statics.SPOTA_GPIO_MAP_UUID, uint32((misoGpio << 24) | (mosiGpio << 16) | (csGpio << 8) | sckGpio));
        } else if (step == 3 && Statics.SPOTA_GPIO_MAP_UUID.toString().equals(written)) {
            step = 4;
            block = 0;
            writeBlockSize();
        } else if (step == 4 && Statics.SPOTA_PATCH_LEN_UUID.toString().equals(written)) {
            step = 5;
            chunk = 0;
            writeChunk();
        } else if (step == 5 && Statics.SPOTA_PATCH_DATA_UUID.toString().equals(written)) {
            // Each chunk's write callback sends the next chunk; once the block's chunks run out,
            // writeChunk writes nothing and the step waits for the device's OK.
            writeChunk();
        } else if (step == 5 && status == Statics.SPOTAR_CMP_OK) {
            block++;
            Intent progress = new Intent("ProgressUpdate");
            // Integer percent of the blocks done: with 3 blocks it reports 33, then 66, then 100.
            progress.putExtra("progess", block * 100 / file.getNumberOfBlocks());
            context.sendBroadcast(progress);
            if (block < file.getNumberOfBlocks()) {
                chunk = 0;
                // Only the last block can be shorter, so only then does the size go out again
                // through step 4. Example: a 499-byte image plus its CRC byte makes 500 bytes, in
                // blocks of 240, 240 and 20, so step 4 runs again before block 2.
                if (file.getBlockSize(block) != file.getBlockSize(block - 1)) {
                    step = 4;
                    writeBlockSize();
                } else {
                    writeChunk();
                }
            } else {
                step = 6;
                // After the last block's OK, the next OK arrives in step 6, where only the step
                // tells it apart from a block's OK.
                write(Statics.SPOTA_MEM_DEV_UUID, uint32(Statics.END_SIGNAL));
            }
        } else if (step == 6 && status == Statics.SPOTAR_CMP_OK) {
            step = 7;
            // success receives step 7, and no later event matches any branch.
            finished = true;
            write(Statics.SPOTA_MEM_DEV_UUID, uint32(Statics.REBOOT_SIGNAL));
            DeviceActivity.getInstance().success(step);
        }
    }

    private void writeBlockSize() {
        // Two bytes, little-endian: a 240-byte block size is sent as F0 00, so a size must fit in
        // 16 bits.
        write(Statics.SPOTA_PATCH_LEN_UUID, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) file.getBlockSize(block)).array());
    }

    /** Writes the block's next chunk, if any is left. */
    private void writeChunk() {
        byte[][] chunks = file.getBlock(block);
        if (chunk < chunks.length) {
            // chunk advances after its chunk is taken, so each call sends the next one; for a
            // 240-byte block of 12 chunks, the thirteenth call sends nothing.
            write(Statics.SPOTA_PATCH_DATA_UUID, chunks[chunk++]);
        }
    }

    private static byte[] uint32(int value) {
        // Four bytes, low byte first: END_SIGNAL 0xFE000000 goes out as 00 00 00 FE.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static BluetoothGatt gatt() {
        return BluetoothGattSingleton.getGatt();
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Requires the GATT to be set and the SPOTA service to be among the discovered services;
        // the lookup is repeated on every write.
        return gatt().getService(Statics.SPOTA_SERVICE_UUID).getCharacteristic(uuid);
    }

    private static void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(value);
        gatt().writeCharacteristic(characteristic);
    }

    /** Reads the next device information characteristic, if any is left. */
    public void readNextCharacteristic() {
        // poll removes the head, so each characteristic is read once; an empty queue ends the
        // chain.
        BluetoothGattCharacteristic next = characteristicsQueue.poll();
        if (next != null) {
            gatt().readCharacteristic(next);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMISO_GPIO(int gpio) {
        misoGpio = gpio;
    }

    public void setMOSI_GPIO(int gpio) {
        mosiGpio = gpio;
    }

    public void setCS_GPIO(int gpio) {
        csGpio = gpio;
    }

    public void setSCK_GPIO(int gpio) {
        sckGpio = gpio;
    }

    public void setSCL_GPIO(int gpio) {
        sclGpio = gpio;
    }

    public void setSDA_GPIO(int gpio) {
        sdaGpio = gpio;
    }

    public void setImageBank(int imageBank) {
        this.imageBank = imageBank;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }
}
