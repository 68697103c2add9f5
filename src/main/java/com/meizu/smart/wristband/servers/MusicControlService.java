/*
 * Bridges the band's music commands and the phone's media player in both directions. Band-side
 * actions reach the registered receiver, which turns play, pause, next and previous into media key
 * presses sent through the AudioManager. The player's play-state broadcast flows the other way,
 * updating the shared isMusicPlaying flag and pushing a 1 or 0 to the band over BleServer. The
 * receiver only exists between onCreate and onDestroy, so commands arriving outside that window
 * are not seen.
 */
package com.meizu.smart.wristband.servers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import com.meizu.smart.wristband.constant.SubscriberErrorCatch;

public class MusicControlService extends Service {

    /**
     * Action strings the receiver maps to media keys; any other app can send them, since the
     * receiver is registered with no permission.
     */
    public static String DESAY_ACTION_MUSIC_PLAY = "desay.play" ;
    public static String DESAY_ACTION_MUSIC_PAUSE = "desay.pause" ;
    public static String DESAY_ACTION_MUSIC_NEXT = "desay.next" ;
    public static String DESAY_ACTION_MUSIC_PREVIOUS = "desay.previous" ;
    /**
     * Player broadcast whose boolean extra "playing" reports the current state; it is the only
     * input that sends state back to the band.
     */
    public static String DESAY_ACTION_MUSIC_IS_PLAYING = "com.android.music.playstatechanged";

    private Context mContext;
    /**
     * The service's own view of playback; play and pause are dropped when it already matches, so a
     * wrong value silently swallows one band command.
     */
    private boolean isMusicPlaying = false;
    private BleServer mBleServer ;

    public MusicControlService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        IntentFilter mFilter = new IntentFilter() ;
        mFilter.addAction(DESAY_ACTION_MUSIC_PLAY);
        mFilter.addAction(DESAY_ACTION_MUSIC_PAUSE);
        mFilter.addAction(DESAY_ACTION_MUSIC_NEXT);
        mFilter.addAction(DESAY_ACTION_MUSIC_PREVIOUS);
        mFilter.addAction(DESAY_ACTION_MUSIC_IS_PLAYING);
        // Registered here and unregistered in onDestroy; both must stay paired or
        // unregisterReceiver throws.
        registerReceiver(mBroadcastReceiver, mFilter) ;
        // music that plays already can be paused from the band
        isMusicPlaying = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
        Log.d("wxf_music" , "registerReceiver");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        Log.d("wxf_music" , "unregisterReceiver");
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction() ;
            // Play sets the flag at once; when the player then broadcasts playing=true it already
            // matches, so the band is not told about changes it caused itself.
            if (mAction.equals(DESAY_ACTION_MUSIC_PLAY)){
                if (!isMusicPlaying){
                    sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                    isMusicPlaying = true ;
                }
            }else if (mAction.equals(DESAY_ACTION_MUSIC_PAUSE)){
                if (isMusicPlaying){
                    sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    isMusicPlaying = false ;
                }
            }else if (mAction.equals(DESAY_ACTION_MUSIC_NEXT)){
                // Next and previous are not gated by the flag and are sent on every request.
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
            }else if (mAction.equals(DESAY_ACTION_MUSIC_PREVIOUS)){
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }else if (mAction.equals(DESAY_ACTION_MUSIC_IS_PLAYING)){
                boolean playing = intent.getBooleanExtra("playing" , false) ;
                if (isMusicPlaying != playing){
                    isMusicPlaying = playing ;
                    if (mBleServer == null){
                        mBleServer = BleServer.getBleInstance(mContext) ;
                    }
                    // 音乐状态发生改变，同步给手环
                    BleServer.getBleInstance(mContext).syncMusicFlag(isMusicPlaying? 1 : 0).subscribe(new SubscriberErrorCatch());

                    Log.d("wxf_music" , "mBleServer =" + mBleServer + ",mAction = " + mAction + ",boo = " + isMusicPlaying) ;
                }
            }
        }
    };

    private void dispatchMediaKeyToAudioService(KeyEvent keyEvent)
    {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try
            {
                // Exceptions are printed rather than rethrown, so a failed DOWN still lets the UP
                // be attempted.
                audioManager.dispatchMediaKeyEvent(keyEvent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean sendMusicKeyEvent(int keyCode)
    {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same instant and repeat count is 0; the matching UP is
        // copied via changeAction so players see one full press. The result is always false.
        KeyEvent keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKeyToAudioService(keyEvent);
        dispatchMediaKeyToAudioService(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
        return false;
    }

}
