/*
 * Runs BLE writes one at a time: addBleCmd appends to a static list and posts message 1000, and
 * handleMessage starts the head command only while no command is current. A command either writes
 * its buffer to a descriptor or writes it to a characteristic in 20-byte chunks. Success or
 * failure callbacks remove it through deleteCurrent, deleteBleCmd or clearBleCmd and post 1000
 * again, which starts the next command. The queue, handler, currentCmd and notify buffer are
 * static, so every instance shares them, and an instance must be constructed before addBleCmd
 * because only the constructor creates the handler. A write callback also gathers echoed text
 * containing "NT+" or "nt+" and broadcasts it once a line break arrives.
 */
package com.meizu.smart.wristband.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.conn.BleDescriptorCallback;
import com.litesuits.bluetooth.conn.LiteBleConnector;
import com.litesuits.bluetooth.exception.BleException;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class BleOrderQueue implements Handler.Callback {

    /**
     * Pending commands in arrival order; the running command stays at index 0 until something
     * removes it.
     */
    private static ArrayList<BleCmd> cmdQueue = new ArrayList<>();
    LiteBluetooth liteBluetooth = null;
    Context context;
    BluetoothGattCallback bluetoothGattCallback = null;
    /**
     * Bound to the constructing thread's looper; each new instance replaces it, so start messages
     * reach the latest instance.
     */
    static Handler handler = null;
    /**
     * The command being written, or null when the next one may start; handleMessage sets it and
     * the delete, clear and failure paths reset it.
     */
    static BleCmd currentCmd;
    /**
     * Collects echoed text across several writes until it holds a line break; emptied after each
     * broadcast.
     */
    static String notifyMessage = "";

    public BleOrderQueue(Context context, LiteBluetooth liteBluetooth) {
        this.context = context;
        this.liteBluetooth = liteBluetooth;
        handler = new Handler(this);
        bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                    characteristic, int status) {
                // The value read here is the bytes of the write just acknowledged, taken as a
                // string from offset 0.
                LogUtil.i("onCharacteristicWrite 接收到返回：" + characteristic.getStringValue(0));
                if (isNotifyMessage(characteristic.getStringValue(0))) {
                    broadcastNotifyMessage();
                }
            }
        };
        // Registering the callback with the library is what routes write results to the notify
        // check above.
        liteBluetooth.addGattCallback(bluetoothGattCallback);
    }


    /**
     * 添加一条蓝牙指令，并执行
     */
    public static void addBleCmd(BleCmd cmd) {

        // Posting 1000 while a command is running changes nothing, because handleMessage starts
        // the head only when currentCmd is null.
        synchronized (BleOrderQueue.class) {
            LogUtil.i("1 添加指令 id = " + cmd.content.replace("\r\n", ""));
            synchronized (cmdQueue) {
                cmdQueue.add(cmd);
            }
            LogUtil.i("2 添加指令 id = " + cmd.content.replace("\r\n", ""));
            handler.sendEmptyMessage(1000);
        }

    }

    /**
     * Sends the buffered text as an extra on a "broadcast_notify_message" intent, empties the
     * buffer and returns true in every case.
     */
    private boolean broadcastNotifyMessage() {
        LogUtil.i("broadcastNotifyMessage" + notifyMessage);
        Intent intent = new Intent("broadcast_notify_message");
        intent.putExtra("broadcast_notify_message_data", notifyMessage);
        context.sendBroadcast(intent);
        notifyMessage = "";
        return true;
    }

    /**
     * 清空指令列表
     */
    public static void clearBleCmd() {
        synchronized (BleOrderQueue.class) {
            LogUtil.i("清空指令列表");
            synchronized (cmdQueue) {
                Iterator<BleCmd> it = cmdQueue.iterator();
                while (it.hasNext()) {
                    BleCmd cmd = it.next();
                    LogUtil.i("清空指令列表 :" + cmd.content);
                    // The current command is still at the head, so it is failed here along with
                    // every pending one.
                    cmd.callback.onFailed(new Throwable(""));
                }

                cmdQueue.clear();
                currentCmd = null;
                // Removes start messages already posted; the next addBleCmd posts a fresh one.
                handler.removeMessages(1000);
            }

        }
    }

    /**
     * 删除指定蓝牙指令
     */
    public static void deleteBleCmd(BleCmd cmd) {
        synchronized (BleOrderQueue.class) {
            // Completes cmd's callback and removes it. When cmd is the current command, posting
            // 1000 starts the next one.
            LogUtil.i("删除指令 id =" + cmd.content.replace("\r\n", ""));
            synchronized (cmdQueue) {
                // The callback completes before the search, so a command no longer in the list is
                // still completed.
                cmd.callback.onComplete();
                boolean isFound = false;
                for (int i = 0; i < cmdQueue.size(); i++) {
                    // Presence is checked by id, while the removal below goes by the object
                    // itself.
                    if (cmdQueue.get(i).id == cmd.id) {
                        isFound = true;
                        break;
                    }
                }
                if (isFound) {
                    cmdQueue.remove(cmd);
                }
                if (currentCmd == cmd) {
                    currentCmd = null;
                    handler.sendEmptyMessage(1000);
                }
            }
        }

    }

    /**
     * 删除当前指令
     */
    public static void deleteCurrent() {
        synchronized (BleOrderQueue.class) {
            // Java monitors are re-entrant, so deleteBleCmd can take the class lock again while it
            // is held here.
            if (null != currentCmd) {
                String id = currentCmd.content.replace("\r\n", "");
                LogUtil.i("1 delete id = " + id);
                deleteBleCmd(currentCmd);
                LogUtil.i("2 delete id = " + id);

            }
        }

    }

    /**
     * 获取当前指令
     */
    public static BleCmd getCurrent() {
        synchronized (BleOrderQueue.class) {
            return currentCmd;
        }

    }


    @Override
    public boolean handleMessage(Message message) {
        // An exception while starting is only logged and currentCmd stays set, so the queue waits
        // until a delete or clear resets it.
        if (message.what == 1000) {
            synchronized (cmdQueue) {
                LogUtil.i("1 begin to wirte cmdQueue.size() =  " + cmdQueue.size());
                if (cmdQueue.size() > 0) {
                    if (null == currentCmd) {
                        currentCmd = cmdQueue.get(0);
                        LogUtil.i("2 begin to wirte id = " + currentCmd.content.replace("\r\n", ""));
                        try {
                            // A descriptor UUID selects a descriptor write; otherwise the buffer
                            // goes to the write characteristic.
                            if (null != currentCmd.descriptorUUID) {
                                sendDescriptorValue(currentCmd);
                            } else {
                                sendCharacteristicBleCmd(currentCmd);
                            }

                        } catch (Exception e) {
                            LogUtil.i("" + e);
                        }

                    }

                }
            }
        }
        return false;
    }

    /**
     * 向指令的 descriptor 写入数据
     *
     * @param bleCmd 指令
     */
    private void sendDescriptorValue(final BleCmd bleCmd) {
        LiteBleConnector liteBleConnector = liteBluetooth.newBleConnector();
        // The read characteristic's UUID names the characteristic that owns the descriptor.
        liteBleConnector.withUUIDString(bleCmd.serverUUID
                .toString(), bleCmd.charReadUUID.toString(), bleCmd.descriptorUUID.toString())
                .writeDescriptor(bleCmd.buffer, new BleDescriptorCallback() {
                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        LogUtil.i("sendDescriptorValue return SUCCESS");
                        // Success sends whatever notify text has gathered, possibly empty, then
                        // completes and removes the command and starts the next.
                        broadcastNotifyMessage();
                        deleteCurrent();
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        LogUtil.i("sendDescriptorValue return:" + exception);
                        // Failures are counted per command, and each one is written again. On the
                        // sixth, the count resets and every queued command is failed and dropped.
                        bleCmd.checkCount++;
                        if (bleCmd.checkCount > 5) {
                            bleCmd.checkCount = 0;
                            clearBleCmd();
                        } else {
                            // Clearing currentCmd lets the handler pick the head again, which is
                            // still this command, so the same write is retried.
                            currentCmd = null;
                            handler.sendEmptyMessage(1000);
                        }
                    }
                });
    }

    /**
     * 发送一个写指令，并监听回复
     */
    private void sendCharacteristicBleCmd(final BleCmd cmd) {

        // 每次最多写 20 字节，分包发送
        Observable.range(0, (cmd.buffer.length + 19) / 20)
                .concatMap(new Func1<Integer, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Integer chunk) {
                // subLength is the bytes left from this chunk's start. For a 45-byte buffer, range
                // gives (45+19)/20 = 3 chunks: [0,20), [20,40), [40,45). An empty buffer gives no
                // chunks, and reduce without a seed then signals an error.
                int subLength = cmd.buffer.length - 20 * chunk;
                final byte[] data = subLength >= 20 ? Arrays.copyOfRange
                        (cmd.buffer, chunk * 20, chunk * 20 + 20) :
                        Arrays.copyOfRange(cmd.buffer, chunk * 20, chunk * 20 + subLength);

                return writeData(cmd, data);
            }
        }).reduce(new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean written, Boolean nextWritten) {
                return written && nextWritten;
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean written) {
                LogUtil.i("沒有接收到回复 id = " + cmd.content.replace("\r\n", ""));
                // Runs once all chunks have been written: completes the command and moves the
                // queue on.
                deleteCurrent();

            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Runs when a chunk write fails: fails and removes the command and moves the
                // queue on.
                LogUtil.i("接收到回复 id = " + cmd.content.replace("\r\n", ""));
                synchronized (cmdQueue) {
                    cmdQueue.remove(cmd);
                    currentCmd = null;
                }
                cmd.callback.onFailed(throwable);
                handler.sendEmptyMessage(1000);
            }
        }).subscribe(new SubscriberErrorCatch());

    }


    private boolean isNotifyMessage(String str) {
        boolean result = false;
        // Once the marker is seen, in this write or in earlier buffered text, each later write is
        // appended until a line break appears. Example: writes "NT+A" then "B\r\n" return false
        // and then true, leaving "NT+AB\r\n" to broadcast.
        if (str.contains("NT+") || notifyMessage.contains("NT+") || str.contains("nt+") || notifyMessage.contains("nt+")) {
            notifyMessage = notifyMessage + str;
            LogUtil.i("NotifyMessage = " +
                    notifyMessage.replace("\r\n", "") + " str = " + str.replace("\r\n", ""));
            if (notifyMessage.contains("\r\n")) {
                result = true;
            }
        } else {
            result = false;
        }


        return result;
    }


    /**
     * Each subscription opens a new connector and writes one chunk; success emits true and
     * completes, and failure emits an error with an empty message.
     */
    private Observable<Boolean> writeData(final BleCmd cmd, final byte[] data) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                LiteBleConnector liteBleConnector = liteBluetooth.newBleConnector();
                liteBleConnector.withUUIDString(cmd
                        .serverUUID.toString(), cmd.charReadUUID.toString(), cmd.charWriteUUID
                        .toString())
                        .writeCharacteristic(data, new BleCharactCallback() {
                            @Override
                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailure(BleException exception) {
                                subscriber.onError(new Throwable(""));
                            }
                        });
            }

        }).subscribeOn(AndroidSchedulers.mainThread());
    }

}
