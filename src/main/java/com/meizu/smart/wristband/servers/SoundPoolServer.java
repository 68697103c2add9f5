/*
 * Plays a beep from R.raw.alarm1 when any code calls the static play, which only sends a
 * broadcast; the sound plays once a SoundPoolServer instance has run start, which loads the clip
 * and registers its receiver. stop undoes both, so start must come first.
 */
package com.meizu.smart.wristband.servers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.meizu.smart.wristband.R;

public class SoundPoolServer implements Handler.Callback {

    /**
     * The class name is the broadcast action, so play and the receiver match without another
     * constant.
     */
    public final static String ACTION = SoundPoolServer.class.getName();

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Full volume on both channels, priority 1, no loop, normal rate.
            if (flag && soundPool != null) {
                soundPool.play(soundBeepId, 1, 1, 1, 0, 1);
            }
        }
    };

    private boolean flag;
    private Handler handler;
    private SoundPool soundPool;
    private int soundBeepId;


    public SoundPoolServer(Context context) {
        this.context = context;
        handler = new Handler(this);
        soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
    }

    public static void play(Context context) {
        synchronized (SoundPoolServer.class) {
            Intent intent = new Intent(ACTION);
            context.sendBroadcast(intent);
        }

    }

    public void start() {
        this.flag = true;
        // SoundPool loads asynchronously, so a play arriving right after start may find the sound
        // not yet ready.
        soundBeepId = soundPool.load(context, R.raw.alarm1, 1);
        IntentFilter filter = new IntentFilter(ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // Throws if start was never called, since the receiver is then not registered; flag stays
        // true afterwards.
        context.unregisterReceiver(receiver);
        soundPool.unload(soundBeepId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
