/*
 * Drives MainActivity in Robolectric against a host that gives a logged-in account, a server and a
 * band. openBound adds the band as a device and waits until the opening sync has sent AT+DATA and
 * the pull-to-refresh has settled. Tests then seed band data or drive the UI, and check the
 * screen's texts, the band's received settings and the server account's stored JSON. stop() in
 * @After must run so that each test's host is released.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.sleep.SleepHistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.NoticeActivity;
import com.meizu.smart.wristband.meizuUI.widget.LinearlayoutRefreshableView;
import com.meizu.smart.wristband.models.bluetooth.BleTools.MonitorData;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.servers.DBUserApi;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** The main screen after login: steps from the band, aims, the sleep tab and what opens from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        // Every test starts from a fresh logged-in host, and its context is the host's
        // application.
        host = CloudTest.loggedInHost();
        context = host.app;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in with a bound band and opens the main screen, which syncs at once. */
    static MainActivity openBound(AppHost host) {
        // The first call creates the manager; the wait below holds until its Bluetooth adapter
        // exists, before the device is added.
        com.meizu.smart.wristband.bluetooth.BleManager.instance(host.app);
        Await.until(() -> com.meizu.smart.wristband.bluetooth.BleManager.instance(host.app).getBluetoothAdapter() != null);
        com.meizu.smart.wristband.servers.DBDeviceApi.addDevice(host.app, host.band.name, host.band.mac);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearlayoutRefreshableView pull = (LinearlayoutRefreshableView) main.findViewById(R.id.refreshable_view);
        // Sync is done once the band has received "AT+DATA" and the pull view has stopped
        // refreshing.
        Await.until(() -> host.band.commands.contains("AT+DATA") && !pull.isRefreshing());
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a view horizontally by dx pixels, through its window as a finger would. */
    static void drag(View view, float dx) {
        // All three events share one down time, so they form a single gesture. Coordinates come
        // from getLocationInWindow because the events are sent to the root view, starting at the
        // view's centre.
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float x = at[0] + view.getWidth() / 2f;
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void stepsOfTheDayComeFromTheBandAfterARefresh() {
        // 2500 + 500 = 3000 steps for today, seeded on the band before the screen opens.
        host.band.addSteps(DataTest.at(0, 0, 5), 2500, 1);
        host.band.addSteps(DataTest.at(0, 0, 15), 500, 2);
        MainActivity main = openBound(host);
        assertTrue(MainActivity.bConnected);
        Await.until(() -> text(main, R.id.totalStep).equals("3000"));
        // 3000 steps × 0.6 m at 180 cm = 1800 m, shown as 1.80 km.
        assertEquals("1.80 km", text(main, R.id.totalDis));
        // The remaining aim is the default 10000 − 3000 = 7000.
        assertEquals(main.getString(R.string.aim_tip, 7000), text(main, R.id.aim_tip));
        // Each of the two band records is uploaded as its own sport entry.
        assertEquals(2, host.server.account(DataTest.PHONE).getJSONArray("sport").size());
    }

    @Test
    public void retryShowsWhenNoBandAnswers() {
        MainActivity main = openBound(host);
        // The band goes silent and the app disconnects, so the manual refreshes below find no
        // band; after two of them the retry dialog is showing.
        host.band.setAdvertising(false);
        host.band.notifyLine("AT+OFF");
        com.meizu.smart.wristband.servers.BleServer.getBleInstance(context).disConnect();
        LinearlayoutRefreshableView pull = (LinearlayoutRefreshableView) main.findViewById(R.id.refreshable_view);
        for (int i = 0; i < 2; i++) {
            pull.refreshManual();
            Await.until(() -> !pull.isRefreshing());
        }
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertNotNull(retry.findViewById(R.id.dlg_enter));
    }

    @Test
    public void aimsAreEditedStoredAndSent() {
        MainActivity main = openBound(host);
        AccountScreensTest.click(main, R.id.idEditAim);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dragging the sport scale 80 px left moves the aim from 10000 to 11000.
        drag(dialog.findViewById(R.id.horizontalScaleSport), -80);
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        Await.until(() -> text(main, R.id.tvAim).equals("11000"));
        assertEquals("11000", DBUserApi.getSportAim(context));
        assertEquals(11000, host.server.account(DataTest.PHONE).getJSONObject("aim").getIntValue("sportAim"));
        LinearlayoutRefreshableView pull = (LinearlayoutRefreshableView) main.findViewById(R.id.refreshable_view);
        pull.refreshManual();
        // The new aim reaches the band only on the next refresh, as the AT+DEST setting.
        Await.until(() -> "11000".equals(host.band.settings.get("AT+DEST")));

        AccountScreensTest.click(main, R.id.tab_sleep);
        AccountScreensTest.click(main, R.id.idEditSleep);
        dialog = ShadowDialog.getLatestDialog();
        // Dragging the sleep scale 80 px left moves the aim from 480 to 540 minutes, shown as 540
        // / 60 = 9 hours.
        drag(dialog.findViewById(R.id.horizontalScaleSleep), -80);
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        Await.until(() -> "540".equals(DBUserApi.getSleepAim(context)));
        assertEquals("540", host.server.account(DataTest.PHONE).getJSONObject("aim").getString("sleepAim"));
        assertEquals("9", text(main, R.id.AimHour));
    }

    @Test
    public void sleepTabShowsLastNightFromTheBand() throws Exception {
        // With no synced sleep yet, the sleep tab shows its no-data view.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());

        // 130 minutes deep, 300 shallow, 30 awake, ended by 06:40 today
        Date end = new Date(Math.min(DataTest.at(0, 6, 40).getTime(), System.currentTimeMillis()));
        // 460 minutes make 46 ten-minute slots: 13 deep (130 min), 30 shallow (300 min) and 3
        // awake (30 min). Asleep totals 430 min, which is 7 h 10.
        Date start = new Date(end.getTime() - 460 * 60000L);
        for (int slot = 0; slot < 46; slot++) {
            host.band.addSteps(new Date(start.getTime() + slot * 600000L), 0, slot < 13 ? MonitorData.SLEEP_DEEP
                    : slot < 43 ? MonitorData.SLEEP_SHALLOW : MonitorData.SLEEP_WAKE);
        }
        MainActivity main = openBound(host);
        assertEquals("7", text(main, R.id.sleepHour));
        assertEquals("10", text(main, R.id.sleepMin));
        // 130 min deep shows 2 hours and 300 min shallow shows 5 hours.
        assertEquals("2", text(main, R.id.DeepSleepHour));
        assertEquals("5", text(main, R.id.LowSleepHour));
        assertEquals("30", text(main, R.id.wakeupMin));
        assertEquals(SystemContant.timeFormat0.format(start), text(main, R.id.tv_sleep_start));
        assertEquals(SystemContant.timeFormat0.format(end), text(main, R.id.tv_sleep_end));
        assertEquals(View.VISIBLE, main.findViewById(R.id.barChart).getVisibility());
        JSONArray uploaded = host.server.account(DataTest.PHONE).getJSONArray("sleep");
        // The upload carries one state code per slot, 46 in all.
        assertEquals(46, uploaded.getJSONObject(0).getJSONArray("originalState").getJSONObject(0)
                .getJSONArray("stateCode").size());

        LinearlayoutRefreshableView pull = (LinearlayoutRefreshableView) main.findViewById(R.id.refreshable_view);
        // A second refresh adds neither a sleep row nor an upload for the same night.
        pull.refreshManual();
        Await.until(() -> !pull.isRefreshing());
        assertEquals(1, DatabaseHelper.getDataBaseHelper(context).getDao(Sleep.class).countOf());
        assertEquals(1, uploaded.size());

        AccountScreensTest.click(main, R.id.top_sleep);
        SleepHistoryActivity history = AccountScreensTest.next(main, SleepHistoryActivity.class);
        // The summary shows 7 h 10 in total and 2 h 10 deep.
        assertEquals(history.getString(R.string.format_sleep_summary, 7, 10, 2, 10), text(history, R.id.tv_total));
    }

    @Test
    public void turnedMainScreenKeepsItsTwoTabsAndClosedLeavesNoReceiver() {
        Intent line = new Intent("broadcast_notify_message");
        // Counts the receivers for this action before the screen exists, so a leaked registration
        // would show up as a higher count after destroy.
        int before = shadowOf(host.app).getReceiversForIntent(line).size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // After recreation the fragment manager still holds exactly two fragments.
        assertEquals(2, main.get().getSupportFragmentManager().getFragments().size());
        main.pause().stop().destroy();
        assertEquals(before, shadowOf(host.app).getReceiversForIntent(line).size());
    }

    @Test
    public void runButtonOpensTheNoticeWhenGpsIsOff() {
        // With GPS disabled, tapping the run button must open NoticeActivity.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountScreensTest.click(main, R.id.runMode);
        AccountScreensTest.next(main, NoticeActivity.class);
    }
}
