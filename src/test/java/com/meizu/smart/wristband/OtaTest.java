/*
 * Runs a firmware update end to end. The server offers a version, the main screen's sync learns of
 * it, and AlarmActivity prompts for it. DeviceActivity is then started with the band's mac and
 * pushes the image until the band reports the new version. The other tests drive DeviceActivity
 * directly, with an unreadable path "none", to cover Bluetooth being off, no band being found, no
 * Bluetooth support, and a file that cannot be read.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.smart.wristband.meizuUI.setting.alarm.AlarmActivity;
import com.meizu.smart.wristband.ota.suota.DeviceActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

/** The firmware update, from the alarm screen's prompt to the band running the new version. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = CloudTest.loggedInHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void updateFromThePromptToTheNewVersion() {
        // The image is 600 bytes starting "VER=150\n", served as version 150.
        byte[] image = Arrays.copyOf("VER=150\n".getBytes(StandardCharsets.US_ASCII), 600);
        host.server.setFirmware("150", image);
        // The main screen's refresh fetches the version that tells that an update is there.
        MainScreenTest.openBound(host);

        // Opening the alarm screen after that sync shows the update prompt, and confirming it
        // starts the update screen.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.findViewById(R.id.dlg_enter).performClick());
        Await.until(() -> shadowOf(alarms).peekNextStartedActivity() != null);
        Intent update = shadowOf(alarms).getNextStartedActivity();
        assertEquals(host.band.mac, update.getStringExtra("device_mac"));

        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, update).setup().get();
        // The screen finishes itself once the transfer ends, with the progress bar at 100.
        Await.until(screen::isFinishing);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        Await.until(() -> "150".equals(host.band.version));
    }

    @Test
    public void updateScreenSaysSoWhenNoBandIsFound() {
        host.band.setAdvertising(false);
        Intent update = new Intent(host.app, DeviceActivity.class).putExtra("device_mac", host.band.mac)
                .putExtra("filepath", "none");
        // Bluetooth is off: the screen asks to turn it on, and scans once it is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, update).setup().get();
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        Await.until(() -> screen.getString(R.string.alarm_device_not_find).equals(ShadowToast.getTextOfLatestToast()));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // a phone with no Bluetooth: the screen opens and is left
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<DeviceActivity> none = Robolectric.buildActivity(DeviceActivity.class, update).setup();
        none.get().onBackPressed();
        none.destroy();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
    }

    @Test
    public void updateStopsBeforeSendingWhenTheFileCannotBeRead() {
        Intent update = new Intent(host.app, DeviceActivity.class).putExtra("device_mac", host.band.mac)
                .putExtra("filepath", "none");
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, update).setup().get();
        TextView tips = (TextView) screen.findViewById(R.id.tv_file_name);
        Await.until(() -> "prepare...".equals(tips.getText().toString()));
        // Five seconds of idling leave the tip at "prepare...", so the update never moves past
        // preparation with this file.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("prepare...", tips.getText().toString());
    }
}
