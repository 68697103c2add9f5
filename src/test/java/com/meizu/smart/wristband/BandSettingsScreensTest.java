/*
 * Exercises the band settings screens end to end. Each test opens a screen from the main screen's
 * popup menu and changes switches, dialogs or wheels as a user would. It then waits until the
 * matching AT command value shows up in host.band.settings and checks what DBUserApi stored. A
 * freshly built second instance of the same activity confirms that a reopened screen shows the
 * stored value. start builds a logged-in host with band version "150" and an already bound main
 * screen, and stop tears the host down after every test.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.product521.hands_up.HandUpActivity;
import com.meizu.smart.wristband.meizuUI.product521.heartrate_monitor.HeartRateMonitorActivity;
import com.meizu.smart.wristband.meizuUI.product521.long_sit.LongSitActivity;
import com.meizu.smart.wristband.meizuUI.setting.alarm.AlarmActivity;
import com.meizu.smart.wristband.meizuUI.setting.alarm.AlarmEditActivity;
import com.meizu.smart.wristband.meizuUI.widget.CycleWheelView;
import com.meizu.smart.wristband.servers.DBUserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.AppHost;

/** Alarms, raise to wake, the sitting reminder and the heart rate monitor, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsScreensTest {

    private AppHost host;
    private Context context;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        host = CloudTest.loggedInHost();
        context = host.app;
        // The band version is set before the main screen is opened and bound.
        host.band.version = "150";
        main = MainScreenTest.openBound(host);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Opens the screen from the main screen's menu. */
    private <T extends Activity> T fromMenu(Class<T> type, int title) {
        // The menu item must start the activity. next is given main because main is the activity
        // it was started from.
        menuItem(main, title);
        return AccountScreensTest.next(main, type);
    }

    /** Opens the main screen's menu and picks the item of the title. */
    static void menuItem(MainActivity main, int title) {
        AccountScreensTest.click(main, R.id.btn_menu);
        // getLatestPopupMenu returns the menu that the click just showed, so the click must come
        // first.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Items are matched by visible title against the string resource, so a retitled item
            // would simply not be clicked. Every matching item is clicked, not only the first.
            if (menu.getMenu().getItem(i).getTitle().equals(main.getString(title))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    /** Turns a wheel on by the items, slowly, as a finger would. */
    private static void turn(View wheel, int items) {
        // One wheel item is taken as 36 dp, converted to pixels by the display density. For
        // example, at density 1.0 and 15 items the finger moves 540 px, from y=2000 up to y=1460.
        float item = 36 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        // The down, move and up events are spaced 5 s apart on the event clock, so the gesture
        // reads as a slow drag rather than a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_MOVE, 10, 2000 - items * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10000, MotionEvent.ACTION_UP, 10, 2000 - items * item, 0));
    }

    @Test
    public void alarmIsAddedSwitchedAndEdited() {
        AlarmActivity alarms = fromMenu(AlarmActivity.class, R.string.alarms);
        AccountScreensTest.click(alarms, R.id.add_alarm);
        // The add button starts the editor for a result. The editor is built by hand from that
        // intent, and its result is handed back to the list below with receiveResult.
        Intent editIntent = shadowOf(alarms).getNextStartedActivityForResult().intent;
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, editIntent).setup().get();
        turn(edit.findViewById(R.id.wheel_hour), 15);
        turn(edit.findViewById(R.id.wheel_mins), 30);
        AccountScreensTest.click(edit, R.id.alram_ly_everyday);
        AccountScreensTest.click(edit, R.id.save_alarm);
        // Giving the editor's result code and intent to the list activity, then idling the looper,
        // runs whatever that result posts before the checks.
        shadowOf(alarms).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        String[] stored = DBUserApi.getAlarmString(context);
        // The new alarm sits at index 3, so the list has four entries including it.
        assertEquals(4, stored.length);
        assertTrue(stored[3].startsWith("3,0,00,11111111,"));
        // The band write happens asynchronously, so the test waits for the key to appear before
        // comparing its value.
        Await.until(() -> host.band.settings.containsKey("AT+ALARM"));
        assertEquals("3,ff,2330", host.band.settings.get("AT+ALARM"));
        ListView list = (ListView) alarms.findViewById(R.id.alarm_listview);
        assertEquals(4, list.getAdapter().getCount());

        // Switched off: stored and sent; reopened: still there.
        CheckBox on = (CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.alarm_cb);
        // Unchecking alone must both send a new band value and rewrite the stored string. The wait
        // covers the send, and the check after the reopen covers the store.
        on.setChecked(false);
        Await.until(() -> "3,fe,2330".equals(host.band.settings.get("AT+ALARM")));
        // A fresh AlarmActivity reads from storage, which shows that the switch state was kept
        // rather than living only in the first screen.
        AlarmActivity again = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.alarm_listview);
        assertEquals(4, shown.getAdapter().getCount());
        // getChildCount counts laid-out rows, which exist only after the looper runs. The adapter
        // count above does not need that.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(4, shown.getChildCount());
        assertTrue(DBUserApi.getAlarmString(context)[3].startsWith("3,0,00,11111110,"));

        // A one-shot alarm of a past day, switched on again, stays on.
        DBUserApi.saveAlarmString(context, "0,0,00,00000000,201201010700", false);
        // Built after the save, so its list reads the saved entry at index 0.
        AlarmActivity past = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView pastList = (ListView) past.findViewById(R.id.alarm_listview);
        ((CheckBox) pastList.getAdapter().getView(0, null, pastList).findViewById(R.id.alarm_cb)).setChecked(true);
        assertTrue(DBUserApi.getAlarmString(context)[0].startsWith("0,0,00,00000001,"));
    }

    @Test
    public void handUpSwitchTimesAndLevelReachTheBandAndStay() {
        HandUpActivity handUp = fromMenu(HandUpActivity.class, R.string.hand_up);
        CheckBox on = (CheckBox) handUp.findViewById(R.id.checkbox);
        // Toggling first and then forcing the box on fires the change listener at least once,
        // whatever the stored starting state, and leaves it checked.
        on.setChecked(!on.isChecked());
        on.setChecked(true);
        AccountScreensTest.click(handUp, R.id.rl_handup_level);
        // getLatestDialog returns the level dialog only because the click just opened it. Each
        // click must come before its getLatestDialog.
        Dialog level = ShadowDialog.getLatestDialog();
        ((CheckBox) level.findViewById(R.id.checkbox_high)).setChecked(true);
        AccountScreensTest.click(handUp, R.id.rl_start_time);
        Dialog time = ShadowDialog.getLatestDialog();
        ((CycleWheelView) time.findViewById(R.id.time)).setSelection(7);
        ((CycleWheelView) time.findViewById(R.id.sit_mins)).setSelection(15);
        // performClick returns true only when a click listener ran, so the assertion also checks
        // that the sure button is wired.
        assertTrue(time.findViewById(R.id.dialog_sure).performClick());
        // The middle field 0715 matches the wheels set to 7 and 15. The same string is expected on
        // the band and in storage.
        Await.until(() -> "7,0715,2200".equals(host.band.settings.get("AT+HANDSUP")));
        assertEquals("7,0715,2200", DBUserApi.getHandupString(context));

        HandUpActivity again = Robolectric.buildActivity(HandUpActivity.class).setup().get();
        // The reopened screen shows the stored start time as HH:mm.
        assertEquals("07:15", MainScreenTest.text(again, R.id.start_time));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void longSitSwitchIntervalAndTimesReachTheBandAndStay() {
        LongSitActivity longSit = fromMenu(LongSitActivity.class, R.string.long_sit);
        ((CheckBox) longSit.findViewById(R.id.checkbox)).setChecked(true);
        AccountScreensTest.click(longSit, R.id.rl_target_time);
        Dialog interval = ShadowDialog.getLatestDialog();
        ((com.meizu.smart.wristband.meizuUI.userinfo.wheelView.MyWheelView) interval.findViewById(R.id.time)).setSelection(3);
        assertTrue(interval.findViewById(R.id.dialog_sure).performClick());
        AccountScreensTest.click(longSit, R.id.rl_end_time);
        Dialog end = ShadowDialog.getLatestDialog();
        ((CycleWheelView) end.findViewById(R.id.time)).setSelection(20);
        ((CycleWheelView) end.findViewById(R.id.sit_mins)).setSelection(0);
        assertTrue(end.findViewById(R.id.dialog_sure).performClick());
        // Only the end time is chosen here, 20 and 0, which gives 2000. The other fields are
        // whatever the screen keeps or derives from the interval wheel.
        Await.until(() -> "090,0900,2000,1".equals(host.band.settings.get("AT+SIT")));
        assertEquals("090,0900,2000,1", DBUserApi.getLongSitString(context));
        LongSitActivity again = Robolectric.buildActivity(LongSitActivity.class).setup().get();
        assertEquals("20:00", MainScreenTest.text(again, R.id.end_time));
    }

    @Test
    public void heartRateMonitorModeReachesTheBandAndStays() {
        HeartRateMonitorActivity monitor = fromMenu(HeartRateMonitorActivity.class, R.string.heart_monitor);
        ((CheckBox) monitor.findViewById(R.id.checkbox_manual)).setChecked(true);
        // Checking the manual box alone must write "0" to the band and to storage. The reopened
        // screen then shows manual checked and auto unchecked.
        Await.until(() -> "0".equals(host.band.settings.get("AT+HRMONITOR")));
        assertEquals("0", DBUserApi.getHeartRateMonitoringString(context));
        HeartRateMonitorActivity again = Robolectric.buildActivity(HeartRateMonitorActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_manual)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_auto)).isChecked());
    }
}
