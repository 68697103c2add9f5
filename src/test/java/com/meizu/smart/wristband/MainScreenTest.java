package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.sleep.SleepHistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.NoticeActivity;
import com.meizu.smart.wristband.meizuUI.widget.LinearlayoutRefreshableView;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.SleepState;
import com.meizu.smart.wristband.servers.DBUserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

/** The main screen after login: steps from the band, aims, the sleep tab and what opens from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        host = CloudTest.loggedInHost();
        context = host.app;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in with a bound band and opens the main screen, which syncs at once. */
    static MainActivity openBound(AppHost host) {
        com.meizu.smart.wristband.bluetooth.BleManager.instance(host.app);
        Await.until(() -> com.meizu.smart.wristband.bluetooth.BleManager.instance(host.app).getBluetoothAdapter() != null);
        com.meizu.smart.wristband.servers.DBDeviceApi.addDevice(host.app, host.band.name, host.band.mac);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearlayoutRefreshableView pull = (LinearlayoutRefreshableView) main.findViewById(R.id.refreshable_view);
        Await.until(() -> host.band.commands.contains("AT+DATA") && !pull.isRefreshing());
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a view horizontally by dx pixels. */
    static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void stepsOfTheDayComeFromTheBandAfterARefresh() {
        host.band.addSteps(DataTest.at(0, 0, 5), 2500, 1);
        host.band.addSteps(DataTest.at(0, 0, 15), 500, 2);
        MainActivity main = openBound(host);
        assertTrue(MainActivity.bConnected);
        Await.until(() -> text(main, R.id.totalStep).equals("3000"));
        assertEquals("1.80 km", text(main, R.id.totalDis));
        assertEquals(main.getString(R.string.aim_tip, 7000), text(main, R.id.aim_tip));
        assertEquals(2, host.server.account(DataTest.PHONE).getJSONArray("sport").size());
    }

    @Test
    public void retryShowsWhenNoBandAnswers() {
        MainActivity main = openBound(host);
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
        drag(dialog.findViewById(R.id.horizontalScaleSport), -80);
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        Await.until(() -> "11000".equals(DBUserApi.getSportAim(context)));
        assertEquals(11000, host.server.account(DataTest.PHONE).getJSONObject("aim").getIntValue("sportAim"));

        AccountScreensTest.click(main, R.id.tab_sleep);
        AccountScreensTest.click(main, R.id.idEditSleep);
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.horizontalScaleSleep), -80);
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        Await.until(() -> "540".equals(DBUserApi.getSleepAim(context)));
        assertEquals("540", host.server.account(DataTest.PHONE).getJSONObject("aim").getString("sleepAim"));
        assertEquals("9", text(main, R.id.AimHour));
    }

    @Test
    public void sleepTabShowsLastNight() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());

        Sleep sleep = new Sleep();
        sleep.setUser(DBUserApi.getLoginUser(context));
        sleep.setStartTime(DataTest.at(1, 23, 0));
        sleep.setEndTime(DataTest.at(0, 6, 40));
        sleep.setTotalDuration(460);
        sleep.setDeepDuration(130);
        sleep.setShallowDuration(300);
        sleep.setWakeDuration(30);
        DatabaseHelper.getDataBaseHelper(context).getDao(Sleep.class).create(sleep);
        SleepState deep = new SleepState();
        deep.setSleep(sleep);
        deep.setStartTime(DataTest.at(1, 23, 0));
        deep.setEndTime(DataTest.at(0, 1, 10));
        deep.setState(SleepState.State.deep);
        DatabaseHelper.getDataBaseHelper(context).getDao(SleepState.class).create(deep);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("7", text(main, R.id.sleepHour));
        assertEquals("40", text(main, R.id.sleepMin));
        assertEquals("2", text(main, R.id.DeepSleepHour));
        assertEquals("23:00", text(main, R.id.tv_sleep_start));
        assertEquals(View.VISIBLE, main.findViewById(R.id.barChart).getVisibility());

        AccountScreensTest.click(main, R.id.top_sleep);
        AccountScreensTest.next(main, SleepHistoryActivity.class);
    }

    @Test
    public void runButtonOpensTheNoticeWhenGpsIsOff() {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountScreensTest.click(main, R.id.runMode);
        AccountScreensTest.next(main, NoticeActivity.class);
    }
}
