/*
 * Drives the app through phone-side events and band-side lines, and checks what each one produces
 * on the other side. Each test starts from a logged-in host whose main screen is already bound to
 * the band. Some tests feed the app something the phone would raise, such as a posted
 * notification, a new SMS row or a play-state broadcast, and wait for the matching entry in
 * host.band.commands or host.band.settings. Others send a band line with host.band.notifyLine and
 * inspect the Robolectric shadows of the audio and sound services. The last test opens the QR-code
 * screen twice and checks the file the first opening saved.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.bluetooth.BleService;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.setting.WechatSportActivity;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.MusicControlService;
import com.meizu.smart.wristband.servers.NotificationReceiverService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;

/** Phone events reach the band and the band's events reach the phone, with the band stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

    private AppHost host;
    private Context context;
    private MainActivity main;

    /**
     * Runs before each test: it builds a fresh logged-in host and opens the main screen bound to
     * the band, which the band-side checks below depend on.
     */
    @Before
    public void start() throws Exception {
        host = CloudTest.loggedInHost();
        context = host.app;
        main = MainScreenTest.openBound(host);
    }

    @After
    public void stop() {
        // Tears the host down after each test so the next setup builds a new one.
        host.stop();
    }

    /**
     * Delivers a notification straight into the listener's onNotificationPosted as if packageName
     * had posted it, bypassing the system notification manager; the title "Ann" and the text
     * "Hello" travel in the extras.
     */
    private void notify(NotificationReceiverService listener, String packageName) {
        Bundle extras = new Bundle();
        extras.putString(Notification.EXTRA_TITLE, "Ann");
        extras.putCharSequence(Notification.EXTRA_TEXT, "Hello");
        Notification notification = new Notification.Builder(context, "chat").addExtras(extras).build();
        // Uses id 1, no tag, uid, pid and score 0, the current process's user and the current time
        // as the post time.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
    }

    @Test
    public void appNotificationsReachTheBandWhenTheirSwitchIsOn() {
        // The listener is only created and never bound by the system, so the test calls it
        // directly through notify.
        NotificationReceiverService listener = Robolectric.buildService(NotificationReceiverService.class).create().get();
        // The ten dash-separated slots of the smart setting act as per-app switches; only the
        // first is 1 here, so exactly one of the two posts that follow is expected to push.
        DBUserApi.setOtherInfo(context, Other.Type.smart, "1-0-0-0-0-0-0-0-0-0");
        notify(listener, "com.tencent.mm");
        notify(listener, "com.tencent.mobileqq");
        // Waits for the first phase's push before changing the setting, so the setting change does
        // not race a push still in flight.
        Await.until(() -> host.band.commands.contains("AT+PUSH=0,,0,3"));
        // Now only the second slot is on, which flips which of the same two posts should push.
        DBUserApi.setOtherInfo(context, Other.Type.smart, "0-1-0-0-0-0-0-0-0-0");
        notify(listener, "com.tencent.mm");
        notify(listener, "com.tencent.mobileqq");
        Await.until(() -> host.band.commands.contains("AT+PUSH=0,,0,2"));
        // WeChat while its switch was on, QQ while its switch was on; nothing else.
        assertEquals(2, host.band.commands.stream().filter(c -> c.startsWith("AT+PUSH")).count());
    }

    /** The newest message of the inbox, as the SMS provider gives it. */
    private static class Inbox extends BaseCursor {
        /**
         * The column names are in the same order as the values in row, so a name's position in
         * columns indexes row directly; an unknown name gives -1.
         */
        private final String[] columns = {"_id", "address", "body", "date"};
        private final Object[] row;
        /**
         * Toggled by moveToNext: the first call returns true and the second false, so a read loop
         * sees exactly one row; a third call would return true again.
         */
        private boolean read;

        Inbox(String address, long date) {
            // The date is boxed to a Long inside the Object array, which is what lets getLong cast
            // it back.
            row = new Object[] {"7", address, "Hi", date};
        }

        @Override
        public boolean moveToNext() {
            read = !read;
            return read;
        }

        @Override
        public int getColumnIndex(String column) {
            return Arrays.asList(columns).indexOf(column);
        }

        @Override
        public String getString(int index) {
            // Every column reads as text, including the date; for example 1000 becomes "1000".
            return String.valueOf(row[index]);
        }

        @Override
        public long getLong(int index) {
            // Only the date column holds a Long; asking for _id, address or body here throws
            // ClassCastException.
            return (Long) row[index];
        }

        @Override
        public boolean isClosed() {
            // The cursor never reports itself closed and close does nothing, so a caller that
            // closes it and checks again still sees an open cursor.
            return false;
        }

        @Override
        public void close() {
        }
    }

    private void smsArrives(String from, long date) {
        // The cursor must be registered before notifyChange, so the SMS observer that reacts to
        // the change finds the new row when it queries the inbox.
        shadowOf(context.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), new Inbox(from, date));
        context.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
    }

    @Test
    public void smsReachesTheBandOnlyWhenForwardingIsOn() {
        // Each call taps the sms_forward menu entry once; the test expects the first tap to turn
        // forwarding on and the second to turn it off.
        BandSettingsScreensTest.menuItem(main, R.string.sms_forward);
        smsArrives("10086", 1000);
        // For sender "10086" the expected command carries the address in its second field.
        Await.until(() -> host.band.commands.contains("AT+PUSH=0,10086,0,1"));
        BandSettingsScreensTest.menuItem(main, R.string.sms_forward);
        smsArrives("10010", 2000);
        // The absence of a command can't be awaited, so the main looper is run for one second and
        // the check comes after.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(host.band.commands.contains("AT+PUSH=0,10010,0,1"));
    }

    @Test
    public void bandMusicKeysAndThePhonesPlayState() {
        for (String key : new String[] {"play", "pause", "next", "previous"}) {
            // All four keys are sent before the looper runs, so they are dispatched in the order
            // of this array.
            host.band.notifyLine("NT+MUSIC=" + key);
        }
        ShadowLooper.idleMainLooper();
        List<KeyEvent> keys = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        int[] expected = {KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        // Each band key becomes a pair of media key events, with the key code checked on the first
        // and ACTION_UP on the second; "next" is i = 2, so its events sit at indexes 4 and 5.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], keys.get(i * 2).getKeyCode());
            assertEquals(KeyEvent.ACTION_UP, keys.get(i * 2 + 1).getAction());
        }
        // A play-state broadcast with playing set to true must reach the band as setting
        // AT+MUSICPLY with the value "1".
        context.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        Await.until(() -> "1".equals(host.band.settings.get("AT+MUSICPLY")));
    }

    @Test
    public void bandPausesMusicThatPlayedBeforeItsServiceStarted() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music is marked active before the service is created, so the service starts with music
        // already playing.
        shadowOf(audio).setIsMusicActive(true);
        ServiceController<MusicControlService> music = Robolectric.buildService(MusicControlService.class).create();
        host.band.notifyLine("NT+MUSIC=pause");
        ShadowLooper.idleMainLooper();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        // Destroys the service so it does not outlive this test.
        music.destroy();
    }

    @Test
    public void bandLookingForThePhoneRingsIt() {
        host.band.notifyLine("NT+FINDPHONE");
        ShadowLooper.idleMainLooper();
        // Reflection reads private fields of the BleManager singleton's service and of its
        // sound-pool holder, so renaming mService, soundPoolServer or soundPool breaks this test.
        BleService service = ReflectionHelpers.getField(BleManager.instance(context), "mService");
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "soundPoolServer"), "soundPool");
        // ShadowSoundPool records the resources it has played, so this proves R.raw.alarm1 was
        // played and not only loaded.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm1));
    }

    @Test
    public void wechatSportQrCodeIsFetchedSavedAndShownAgain() {
        WechatSportActivity wechat = Robolectric.buildActivity(WechatSportActivity.class).setup().get();
        // The enabled save button is awaited as the sign that fetching the QR code has finished.
        Await.until(() -> wechat.findViewById(R.id.btn_save).isEnabled());
        ImageView qr = (ImageView) wechat.findViewById(R.id.ivQRcode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(600, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // The saved image is named after the band's MAC without colons; for example
        // "11:22:33:44:55:66" gives "112233445566.jpg".
        String mac = host.band.mac.replace(":", "");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "meizu/" + mac + ".jpg").exists());

        // On a second opening, save is enabled with no wait and the tip is hidden; the test takes
        // this as the code being shown from what the first opening saved.
        WechatSportActivity again = Robolectric.buildActivity(WechatSportActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.btn_save).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.tvTip).getVisibility());
    }
}
