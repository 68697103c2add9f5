/*
 * Wraps each write to the band in a cold Observable: nothing is queued until someone subscribes,
 * and then a BleCmd carrying a callback goes onto BleOrderQueue, whose success or failure ends the
 * stream. Unsolicited lines from the band come through BleTools instead. Connection priority
 * requests go to whatever GATT BleService currently holds.
 */
package com.meizu.smart.wristband.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.meizu.smart.wristband.models.bluetooth.BleTools;

import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Queues writes to the band on BleOrderQueue, one at a time. Each Observable emits the written
 * bytes once the band has taken them, and fails when the write fails.
 */
public class BleApi {

    /** Writes the bytes of msg to the request characteristic req. */
    public static Observable<byte[]> sendMsg(UUID server, UUID req, UUID resp, String msg, byte[] bytes) {
        // A null descriptor UUID makes this a characteristic write rather than a descriptor write.
        return send(new BleCmd(msg, bytes, server, req, resp, null));
    }

    /** Writes data to the descriptor of the request characteristic, e.g. to turn on notification. */
    public static Observable<byte[]> sendDescriptorUuid(UUID server, UUID req, UUID resp, UUID descriptor,
                                                        String notifyMsg, byte[] data) {
        return send(new BleCmd(notifyMsg, data, server, req, resp, descriptor));
    }

    /**
     * Same as sendMsg; notifyMsg becomes the command's content text.
     */
    public static Observable<byte[]> sendMsgBytes(UUID server, UUID req, UUID resp, String notifyMsg, byte[] bytes) {
        return sendMsg(server, req, resp, notifyMsg, bytes);
    }

    /**
     * Hands each line the band sends that begins with notifyMsg to the listener, until the listener
     * returns false.
     */
    public static Subscription sendAsyncMsg(UUID server, UUID req, UUID resp, String notifyMsg,
                                            Func1<String, Boolean> listener) {
        // The listener runs as the takeUntil test, so it sees every matching line, including the
        // one for which it returns false; that line then completes the subscription. Nothing else
        // consumes the lines.
        return BleTools.lines().filter(line -> line.startsWith(notifyMsg))
                .takeUntil(line -> !listener.call(line)).subscribe();
    }

    private static Observable<byte[]> send(final BleCmd cmd) {
        // The callback is set before the command is queued. Each new subscription sets a fresh
        // callback on the same cmd object and queues that object again.
        return Observable.create(subscriber -> {
            cmd.callback = new BleCmd.Callback() {
                @Override
                public void onComplete() {
                    // The value emitted on success is the buffer that was sent, not a reply from
                    // the band.
                    subscriber.onNext(cmd.buffer);
                    subscriber.onCompleted();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    subscriber.onError(throwable);
                }
            };
            BleOrderQueue.addBleCmd(cmd);
        });
    }

    public static void setGattConnectionPriorityHigh() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    public static void setGattConnectionPriorityBalanced() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    private static void requestConnectionPriority(int priority) {
        // Does nothing while no band is connected, because gatt() returns null then.
        BluetoothGatt gatt = BleService.gatt();
        if (gatt != null) {
            gatt.requestConnectionPriority(priority);
        }
    }
}
