/*
 * Carries one write from BleApi to BleOrderQueue. Each command gets an id one higher than the
 * command built before it in this process.
 */
package com.meizu.smart.wristband.bluetooth;

import java.util.UUID;

/**
 * One write that BleOrderQueue runs: the bytes for a characteristic, or for one of its descriptors
 * when descriptorUUID is set, and whom to tell once it is written.
 */
public class BleCmd {

    public interface Callback {
        void onComplete();

        void onFailed(Throwable throwable);
    }

    /**
     * Shared id counter, guarded by the class lock so commands built on different threads get
     * distinct ids.
     */
    private static int lastId;

    final int id;
    final String content;
    final byte[] buffer;
    final UUID serverUUID;
    final UUID charReadUUID;
    final UUID charWriteUUID;
    final UUID descriptorUUID;
    /**
     * Not final: BleApi sets it when the command is subscribed, just before queuing it.
     */
    Callback callback;
    int checkCount;

    BleCmd(String content, byte[] buffer, UUID serverUUID, UUID charReadUUID, UUID charWriteUUID,
           UUID descriptorUUID) {
        synchronized (BleCmd.class) {
            id = ++lastId;
        }
        this.content = content;
        this.buffer = buffer;
        this.serverUUID = serverUUID;
        this.charReadUUID = charReadUUID;
        this.charWriteUUID = charWriteUUID;
        this.descriptorUUID = descriptorUUID;
    }
}
