/*
 * Exercises the run screens end to end. Each test enables the GPS provider, grants location
 * permission and then feeds locations through the shadow LocationManager with runFor, one second
 * of uptime apart. The newer run screen is started, paused with a slide, continued and finished
 * through a confirmation dialog, while the band records the run commands and settings it receives.
 * The saved run, its heart rates and its track are then read back through the database APIs. Other
 * tests cover the older run screen, the rule for short runs, removal of receivers and timers when
 * screens are destroyed, and the run settings sent to the band.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.github.mikephil.charting.charts.LineChart;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.sport.LocationRecordingTools;
import com.meizu.smart.wristband.meizuUI.sport.RunInMapActivity;
import com.meizu.smart.wristband.meizuUI.sport.meizu.NewRunInMapActivity;
import com.meizu.smart.wristband.meizuUI.sport.runrecord.SportRecordActivity;
import com.meizu.smart.wristband.meizuUI.sport.widget.RunSettingActivity;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.servers.DBHeartRateApi;
import com.meizu.smart.wristband.servers.DBLocationApi;
import com.meizu.smart.wristband.servers.DBSportApi;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;

/** Runs on the map, with GPS fixes given through Robolectric's LocationManager and the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

    private AppHost host;
    private Context context;
    private LocationManager locations;
    /**
     * Carried across runFor calls within a test, so each location continues north of the previous
     * one instead of jumping back to the start.
     */
    private double latitude = 39.9;

    @Before
    public void start() throws Exception {
        host = CloudTest.loggedInHost();
        context = host.app;
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider and the location permissions are both set before any run screen opens,
        // so every screen finds GPS on and permission granted.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Moves north by about 33 m a second, for the seconds. */
    private void runFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // 0.0003 degrees of latitude is about 33 m, so six calls add about 0.0018 degrees,
            // roughly 200 m.
            latitude += 0.0003;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(116.3);
            // Accuracy, speed and a "satellites" extra of 8 are filled in as a real GPS location
            // would carry them.
            fix.setAccuracy(5);
            fix.setSpeed(3.3f);
            // The wall-clock and elapsed-realtime stamps are both set to now, so the location
            // reads as current.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            fix.setExtras(extras);
            shadowOf(locations).simulateLocation(fix);
            // Each location is followed by a wait until one second of uptime has passed, so
            // time-based values such as the run timer advance one second per location.
            long until = SystemClock.uptimeMillis() + 1000;
            Await.until(() -> SystemClock.uptimeMillis() >= until);
        }
    }

    /**
     * Swipes from the left edge to the full width along the vertical middle, with down, move and
     * up events over 200 ms; the pause control is slid rather than clicked.
     */
    private static void slide(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    private static void finishRun(Activity screen) {
        // Finishing asks for confirmation, so the newest dialog's rl_enter is clicked;
        // performClick returns true only when that view has a click listener.
        AccountScreensTest.click(screen, R.id.tv_finish);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.findViewById(R.id.rl_enter).performClick());
    }

    @Test
    public void newRunTracksPausesAndSaves() {
        MainActivity main = MainScreenTest.openBound(host);
        // Set before the run starts, so the heart rate the band reports during the run is 131.
        host.band.heartRate = 131;
        AccountScreensTest.click(main, R.id.runMode);
        NewRunInMapActivity run = AccountScreensTest.next(main, NewRunInMapActivity.class);
        AccountScreensTest.click(run, R.id.tv_start);
        Await.until(() -> run.findViewById(R.id.layoutCount).getVisibility() == View.GONE);
        // The band must have received AT+RUN=1 by the time the countdown layout hides.
        assertTrue(host.band.commands.contains("AT+RUN=1"));

        runFor(6);
        // The text of tv_pace is kept as the shown distance, and it must have moved off "0.00"
        // after six locations.
        String distance = MainScreenTest.text(run, R.id.tv_pace);
        assertNotEquals("0.00", distance);
        assertEquals("131", MainScreenTest.text(run, R.id.content_heartrate));
        assertTrue(((LineChart) run.findViewById(R.id.chart1)).getData().getDataSets().get(0).getEntries().size() > 0);

        slide(run.findViewById(R.id.tv_pause));
        // The band sees the pause as setting AT+RUN with the value "2"; finishing later makes it
        // "3".
        Await.until(() -> "2".equals(host.band.settings.get("AT+RUN")));
        runFor(2);
        // Two locations sent while paused must leave the shown distance exactly as it was.
        assertEquals(distance, MainScreenTest.text(run, R.id.tv_pace));
        AccountScreensTest.click(run, R.id.tv_continue);
        runFor(5);
        // After continuing, five more locations must have produced an AT+RD setting on the band.
        assertTrue(host.band.settings.containsKey("AT+RD"));

        finishRun(run);
        Await.until(() -> shadowOf(run).peekNextStartedActivity() != null);
        SportRecordActivity record = AccountScreensTest.next(run, SportRecordActivity.class);
        assertEquals("3", host.band.settings.get("AT+RUN"));
        // Index 0 is read as the run just finished.
        SportReal saved = DBSportApi.getAllRunSport(context).get(0);
        // the pace is kept in hundredths of a minute a kilometer and shown in minutes and seconds
        int paceSeconds = Math.round(saved.getPace() * 60 / 100f);
        // Worked example: a stored pace of 850 gives 850 × 60 / 100 = 510 seconds, shown as 8'30".
        assertEquals(String.format("%d'%02d\"", paceSeconds / 60, paceSeconds % 60), MainScreenTest.text(record, R.id.tv_pace));
        // Eleven moving locations of about 33 m each give roughly 360 m, well over the 100 m
        // checked; the two paused ones add nothing.
        assertTrue(saved.getDistance() >= 100);
        assertTrue(saved.getSpeed() > 0);
        assertEquals(131, (int) saved.getAvgHeart());
        assertFalse(DBHeartRateApi.getHeartRate(context, saved.getStartTime(), saved.getEndTime()).isEmpty());
        List<?> track = DBLocationApi.getLocations(context, saved.getStartTime(), saved.getEndTime());
        // Eleven locations were sent while moving, and at least ten points must be stored in the
        // run's time span.
        assertTrue(track.size() >= 10);

        // A second run in the same screen keeps none of the first one's points.
        AccountScreensTest.click(run, R.id.tv_start);
        Await.until(() -> run.findViewById(R.id.layoutCount).getVisibility() == View.GONE);
        runFor(5);
        finishRun(run);
        Await.until(() -> DBSportApi.getAllRunSport(context).size() == 2);
        // Index 0 is taken as the newest run, which is the second one.
        SportReal second = DBSportApi.getAllRunSport(context).get(0);
        // The span from the first run's start to the second run's end holds both runs' points;
        // five new locations stay under the margin of eight, while a second copy of the first
        // run's ten or more points would not.
        assertTrue(DBLocationApi.getLocations(context, saved.getStartTime(), second.getEndTime()).size()
                < track.size() + 8);
    }

    @Test
    public void runUnder100MetersIsNotSaved() {
        // Opened directly without binding; a single location of about 33 m keeps the run under the
        // 100 m minimum.
        NewRunInMapActivity run = Robolectric.buildActivity(NewRunInMapActivity.class).setup().get();
        AccountScreensTest.click(run, R.id.tv_start);
        Await.until(() -> run.findViewById(R.id.layoutCount).getVisibility() == View.GONE);
        runFor(1);
        finishRun(run);
        // Waits for the too-short toast, after which the run table must still be empty.
        Await.until(() -> run.getString(R.string.dis_too_short).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DBSportApi.getAllRunSport(context).isEmpty());
    }

    @Test
    public void olderRunScreenTracksAndSaves() {
        RunInMapActivity run = Robolectric.buildActivity(RunInMapActivity.class).setup().get();
        // On this older screen, finish stays hidden until the run is stopped with tv_stop.
        assertEquals(View.GONE, run.findViewById(R.id.tv_finish).getVisibility());
        runFor(6);
        AccountScreensTest.click(run, R.id.tv_stop);
        assertEquals(View.VISIBLE, run.findViewById(R.id.tv_finish).getVisibility());
        // The distance read through LocationRecordingTools.getInstance is what the test treats as
        // the screen's recorded total.
        float paused = LocationRecordingTools.getInstance(context).getDistance();
        runFor(3);
        // nothing is run while paused
        assertEquals(paused, LocationRecordingTools.getInstance(context).getDistance(), 0);
        AccountScreensTest.click(run, R.id.tv_continue);
        runFor(2);
        // Two locations sent after continuing must raise the distance.
        assertTrue(LocationRecordingTools.getInstance(context).getDistance() > paused);
        finishRun(run);
        Await.until(() -> DBSportApi.getAllRunSport(context).size() == 1);
        assertTrue(DBSportApi.getAllRunSport(context).get(0).getDistance() >= 100);
    }

    /** Receivers of the band's lines. */
    private int bandLineReceivers() {
        // Counts receivers registered on the app for the band-line action
        // "broadcast_notify_message"; a screen that registers one and never unregisters it raises
        // this count.
        return shadowOf(host.app).getReceiversForIntent(new Intent("broadcast_notify_message")).size();
    }

    private static boolean timerRuns(Activity screen) {
        // Reads the screen's private handler and its TIMER_1000 message code by reflection; a
        // pending message with that code means the one-second timer is still scheduled.
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        return handler.hasMessages(ReflectionHelpers.<Integer>getField(screen, "TIMER_1000"));
    }

    @Test
    public void closedRunScreensLeaveNoReceiverNorTimer() {
        // Taken first, because the host may already hold receivers of its own.
        int before = bandLineReceivers();
        ActivityController<NewRunInMapActivity> run = Robolectric.buildActivity(NewRunInMapActivity.class).setup();
        AccountScreensTest.click(run.get(), R.id.tv_start);
        Await.until(() -> run.get().findViewById(R.id.layoutCount).getVisibility() == View.GONE);
        // Pause, stop and destroy run the screen's full shutdown in order, after a run has started
        // and its timer is live.
        run.pause().stop().destroy();
        assertFalse(timerRuns(run.get()));
        ActivityController<RunInMapActivity> older = Robolectric.buildActivity(RunInMapActivity.class).setup();
        older.pause().stop().destroy();
        assertFalse(timerRuns(older.get()));
        // Returning to the starting count means both screens removed every receiver they added.
        assertEquals(before, bandLineReceivers());
    }

    @Test
    public void runSettingsAreSentToTheBand() {
        MainScreenTest.openBound(host);
        RunSettingActivity settings = Robolectric.buildActivity(RunSettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb_dynamic)).setChecked(true);
        AccountScreensTest.type(settings, R.id.edt_seconds, "10");
        AccountScreensTest.click(settings, R.id.btn_save);
        // Saving finishes the screen, and the band value is checked only after that.
        Await.until(settings::isFinishing);
        assertEquals("1,10", host.band.settings.get("AT+REALHEART"));
    }
}
