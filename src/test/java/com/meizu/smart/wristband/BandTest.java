/*
 * Drives BleServer's band commands through BleManager's Bluetooth path against host.band. Each
 * test checks both what the band received and what the DB* APIs stored. start creates the host,
 * marks a user logged in and waits for BleManager's Bluetooth adapter, which every bind needs.
 * bound is the shared binding step, also used by CloudTest. Tests then await BleServer's
 * Observables and read host.band fields such as settings, commands, bonded and runMode.
 */
package com.meizu.smart.wristband;

import static com.meizu.smart.wristband.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.meizuUI.product521.BindActivity;
import com.meizu.smart.wristband.meizuUI.product521.NewBindActivity;
import com.meizu.smart.wristband.meizuUI.setting.alarm.AlarmActivity;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** The band jobs, from BleManager through the real service and queue to the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {

    private AppHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        context = host.app;
        DataTest.loggedIn(context);
        BleManager.instance(context);
        // The adapter appears asynchronously, so the test polls for it before any bind.
        Await.until(() -> BleManager.instance(context).getBluetoothAdapter() != null);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Binds the band as the bind screen does and keeps it as the main device. */
    static BleServer bound(AppHost host) {
        BleServer server = BleServer.getBleInstance(host.app, host.band.name);
        // bindWithMac must emit true within its 5000 timeout argument. The device row is added
        // only after that succeeds, so getMainDevice sees it from then on.
        assertTrue(await(server.bindWithMac(host.band.mac, 5000)));
        DBDeviceApi.addDevice(host.app, host.band.name, host.band.mac);
        return server;
    }

    @Test
    public void bindingBondsAndStoresTheMainDevice() {
        BleServer server = bound(host);
        assertTrue(host.band.bonded);
        assertTrue(server.isConnected());
        BtDev main = DBDeviceApi.getMainDevice(context);
        assertEquals(host.band.mac, main.getMac());
        assertEquals("052", main.getProductor());
        assertEquals(main.getMac(), DBDeviceApi.getDeviceByType(context, "B521").getMac());

        // Unbinding clears the main device and also drops the BleServer instance, so
        // getBleInstance returns null afterwards.
        DBDeviceApi.unBindDevice(context, main);
        assertNull(DBDeviceApi.getMainDevice(context));
        assertNull(BleServer.getBleInstance(context));
    }

    @Test
    public void bindingFailsWhenNoBandAnswers() {
        // With advertising off the bind errors out. await would turn that error into an
        // AssertionError, so the test subscribes by hand and polls a flag instead.
        host.band.setAdvertising(false);
        BleServer server = BleServer.getBleInstance(context, "B521");
        boolean[] failed = new boolean[1];
        server.bindWithMac(host.band.mac, 3000).subscribe(ok -> { }, e -> failed[0] = true);
        Await.until(() -> failed[0]);
        assertFalse(host.band.bonded);
        assertNull(DBDeviceApi.getMainDevice(context));
    }

    @Test
    public void syncStoresTheBandsStepsAndReadsItsValues() {
        // Two step records of 800 and 700 steps, whose sum is the 1500 checked after the sync.
        host.band.addSteps(DataTest.at(0, 9, 0), 800, 1);
        host.band.addSteps(DataTest.at(0, 9, 10), 700, 2);
        BleServer server = bound(host);
        // The emitted count is unboxed to int, so a sync that emitted nothing would fail here with
        // a NullPointerException.
        assertEquals(3, (int) await(server.syncData(null)));
        assertEquals(1500, DBSportApi.getStepOfDay(context, new Date()));
        // After a sync, the stored sync time no longer equals the not_sync string.
        assertFalse(DBUserApi.getSyncTime(context).equals(context.getString(R.string.not_sync)));
        // A second sync of the same log stores nothing twice.
        await(server.syncData(null));
        assertEquals(1500, DBSportApi.getStepOfDay(context, new Date()));

        host.band.battery = 555;
        // The band's raw battery value 555 is expected back as 65 from getPower.
        assertEquals(65, (int) await(server.getPower()));
        BtDev main = DBDeviceApi.getMainDevice(context);
        // getBtVer writes the version it reads into the device row, so the row is read again here
        // rather than reusing main.
        assertTrue(await(server.getBtVer(main)));
        assertEquals("102", DBDeviceApi.getMainDevice(context).getCoreVersion());
    }

    @Test
    public void settingsReachTheBandAndAreStored() {
        BleServer server = bound(host);
        // Each save is awaited in turn, so the band has every setting before the checks.
        await(server.saveHandup("1,0700,2300"));
        await(server.saveLongSit("030,0800,2000,1"));
        await(server.saveHrMonitor("0"));
        await(server.saveTimeDisplay("1"));
        await(server.saveVibrate("2"));
        await(server.saveAlarm("1,1,0730,1111100,1"));
        // The sport aim is put in storage first. setSportAim takes no argument and sends the
        // stored 8000, which the band receives as 08000.
        DBUserApi.setOtherInfo(context, com.meizu.smart.wristband.models.database.entity.Other.Type.sportAim, "8000");
        await(server.setSportAim());
        assertEquals("1,0700,2300", host.band.settings.get("AT+HANDSUP"));
        assertEquals("030,0800,2000,1", host.band.settings.get("AT+SIT"));
        assertEquals("0", host.band.settings.get("AT+HRMONITOR"));
        assertEquals("1", host.band.settings.get("AT+TIMEDISPLAY"));
        assertEquals("2", host.band.settings.get("AT+MOTOR"));
        assertEquals("08000", host.band.settings.get("AT+DEST"));
        // Only hands up, long sit, the heart rate monitor and the alarm are also checked in local
        // storage.
        assertEquals("1,0700,2300", DBUserApi.getHandupString(context));
        assertEquals("030,0800,2000,1", DBUserApi.getLongSitString(context));
        assertEquals("0", DBUserApi.getHeartRateMonitoringString(context));
        assertEquals("1,1,0730,1111100,1", DBUserApi.getAlarmString(context)[0]);
    }

    @Test
    public void aFailedWriteFailsItsCommandAndTheNextOneIsSent() {
        BleServer server = bound(host);
        ShadowBluetoothGatt gatt = shadowOf(BleManager.instance(context).getBluetoothGatt());
        // From here every characteristic write fails. Both queued commands must then error, rather
        // than the first one holding up the second.
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        boolean[] failed = new boolean[2];
        server.pushByte(new byte[] {1, 2}).subscribe(ok -> { }, e -> failed[0] = true);
        server.locatingBand().subscribe(ok -> { }, e -> failed[1] = true);
        Await.until(() -> failed[0] && failed[1]);
        // Once writes succeed again, a new command goes through, so the queue still works after
        // the failures.
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertTrue(await(server.locatingBand()));
    }

    @Test
    public void findTurnOffAndLiveHeartRate() {
        BleServer server = bound(host);
        List<String> lines = new ArrayList<>();
        // Band notifications come in as broadcasts on this action. Each line keeps its CRLF
        // ending, which is why the expected line includes it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                lines.add(intent.getStringExtra("broadcast_notify_message_data"));
            }
        }, new IntentFilter("broadcast_notify_message"));
        await(server.beginToRun());
        host.band.heartRate = 128;
        // Setting heartRate only after beginToRun makes the band send the live value as a
        // notification.
        Await.until(() -> lines.contains("NT+HEART=128\r\n"));
        await(server.pauseToRun());
        // After pauseToRun the band's runMode is 2.
        assertEquals(2, host.band.runMode);

        assertTrue(await(server.locatingBand()));
        assertTrue(host.band.commands.contains("AT+FINDBT=1"));
        assertTrue(await(server.turnOff()));
        // turnOff reports success, and the link then drops, which the poll waits for.
        Await.until(() -> !server.isConnected());
    }
    @Test
    public void bindScreenBindsTheBandAndTellsTheServer() {
        // Registering and logging in first gives the bind flow an account to add the MAC to on the
        // server.
        CloudTest.register(host, "abc123");
        CloudTest.login(host, "abc123");
        Intent start = new Intent(context, NewBindActivity.class).putExtra(BindActivity.FROM_WHERE, 1);
        NewBindActivity intro = Robolectric.buildActivity(NewBindActivity.class, start).setup().get();
        AccountScreensTest.click(intro, R.id.btn_start_bind);
        BindActivity bind = AccountScreensTest.next(intro, BindActivity.class);
        // The bind screen finishing is the only sign of a completed bind that the test waits on.
        Await.until(bind::isFinishing);
        assertTrue(host.band.bonded);
        assertEquals(host.band.mac, DBDeviceApi.getMainDevice(context).getMac());
        assertEquals(host.band.mac, host.server.account(DataTest.PHONE).getJSONArray("mac").getJSONObject(0).getString("mac"));
        // In this flow the bind screen starts no further screen.
        assertNull(shadowOf(bind).getNextStartedActivity());
        // The alarm screen reads the version the bind read: 102 prompts for an update.
        assertEquals("102", DBDeviceApi.getMainDevice(context).getCoreVersion());
        Robolectric.buildActivity(AlarmActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindScreenSaysSoWhenNoBandAnswers() {
        // With no band advertising, the state text eventually reads bind_not_found and the retry
        // button becomes visible.
        host.band.setAdvertising(false);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        TextView state = (TextView) bind.findViewById(R.id.tv_bind_state);
        Await.until(() -> state.getText().toString().equals(bind.getString(R.string.bind_not_found)));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_retry).getVisibility());
        assertNull(DBDeviceApi.getMainDevice(context));
    }
}
