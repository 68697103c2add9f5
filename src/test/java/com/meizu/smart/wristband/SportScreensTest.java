/*
 * Checks the step and run screens against data written through the app's own save paths. synced
 * turns (time, steps) pairs into band monitor records and stores them through
 * ModelDataManager.saveSyncData. run stores a half-hour run with a four-point track and one heart
 * rate through saveRunSport. Each test then opens a screen and compares its texts, chart entries
 * and list rows with totals worked out from that data. Times come from DataTest.at, whose first
 * argument is the number of days back.
 */
package com.meizu.smart.wristband;

import static com.meizu.smart.wristband.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.sport.SportContentActivity;
import com.meizu.smart.wristband.meizuUI.sport.SportHistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1.HistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.runrecord.SportRecordActivity;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.bluetooth.BleTools;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;

/** Day detail, sport history, run history and run record, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SportScreensTest {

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

    /** Stores band records as a sync does. */
    private void synced(Object[]... records) throws Exception {
        // Builds the list a sync would produce: each record gets total set to the number of
        // records, plus its time, its steps and a steptype of 1, all set by reflection on the
        // fields.
        List<BleTools.MonitorData> data = new ArrayList<>();
        for (Object[] record : records) {
            BleTools.MonitorData item = new BleTools.MonitorData();
            ReflectionHelpers.setField(item, "total", records.length);
            ReflectionHelpers.setField(item, "dateTime", record[0]);
            ReflectionHelpers.setField(item, "step", record[1]);
            ReflectionHelpers.setField(item, "steptype", 1);
            data.add(item);
        }
        // A one-element array lets the lambda record the emitted state; the wait ends only once
        // saveSyncData has emitted something.
        Integer[] saved = new Integer[1];
        ModelDataManager.saveSyncData(context, DBUserApi.getLoginUser(context), data).subscribe(state -> saved[0] = state);
        Await.until(() -> saved[0] != null);
    }

    @Test
    public void dayDetailShowsHoursTotalsAndSessions() throws Exception {
        // Two records today at 08:00 and 08:10 and one at 15:00, for 1700 steps in all.
        synced(new Object[] {DataTest.at(0, 8, 0), 700}, new Object[] {DataTest.at(0, 8, 10), 600},
                new Object[] {DataTest.at(0, 15, 0), 400});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountScreensTest.click(main, R.id.sportProgress);
        SportContentActivity day = AccountScreensTest.next(main, SportContentActivity.class);
        assertEquals("1700", MainScreenTest.text(day, R.id.step_count));
        BarData hours = ((BarChart) day.findViewById(R.id.chart1)).getData();
        assertEquals(25, hours.getXVals().size());
        // The hour axis has 25 labels, and entry 8 holds both 8 o'clock records: 700 + 600 = 1300.
        assertEquals(1300f, hours.getDataSets().get(0).getEntries().get(8).getVal(), 0);
        assertEquals(View.GONE, day.findViewById(R.id.noData).getVisibility());
        ListView sessions = (ListView) day.findViewById(R.id.list_view);
        // The 08:00 and 08:10 records count as one session and 15:00 as another; item 0 is the
        // 400-step session, so the later session is listed first.
        assertEquals(2, sessions.getAdapter().getCount());
        assertEquals("400", ((SportContentActivity.S) sessions.getAdapter().getItem(0)).step);

        // The day before: nothing stored.
        View picker = day.findViewById(R.id.scrollPicker);
        long now = SystemClock.uptimeMillis();
        // A tap 72 dp left of the picker's centre, converted to pixels with the screen density,
        // selects the day before.
        float left = picker.getWidth() / 2f - 72 * day.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, left, 10, 0));
        // That day has no records, so the no-data view shows and the session list is empty.
        assertEquals(View.VISIBLE, day.findViewById(R.id.noData).getVisibility());
        assertEquals(0, sessions.getAdapter().getCount());
    }

    @Test
    public void sportHistoryByDayWeekAndMonth() throws Exception {
        // 700 steps one day back and 900 steps two days back.
        synced(new Object[] {DataTest.at(1, 8, 0), 700}, new Object[] {DataTest.at(2, 8, 0), 900});
        SportContentActivity day = Robolectric.buildActivity(SportContentActivity.class).setup().get();
        AccountScreensTest.click(day, R.id.sport_history);
        SportHistoryActivity history = AccountScreensTest.next(day, SportHistoryActivity.class);
        BarChart chart = (BarChart) history.findViewById(R.id.chart1);
        // Two days with steps, and today's empty bar.
        assertEquals(3, chart.getData().getXVals().size());
        assertEquals(history.getString(R.string.format_steps, "1600"), MainScreenTest.text(history, R.id.tv_total));
        AccountScreensTest.click(history, R.id.tab_month);
        // The month view and then the week view are each expected to sum to 700 + 900 = 1600.
        assertEquals(900f + 700f, sum(chart), 0);
        AccountScreensTest.click(history, R.id.tab_week);
        assertEquals(1600f, sum(chart), 0);
    }

    /**
     * Adds every entry value in the chart's first data set.
     */
    private static float sum(BarChart chart) {
        float sum = 0;
        for (int i = 0; i < chart.getData().getDataSets().get(0).getEntries().size(); i++) {
            sum += chart.getData().getDataSets().get(0).getEntries().get(i).getVal();
        }
        return sum;
    }

    /**
     * Stores one run from 07:00 to 07:30, daysAgo days back, with the given distance in metres and
     * the given calories, a fixed pace and speed, and 4000 steps.
     */
    private void run(int daysAgo, int distance, float calorie) {
        User user = DBUserApi.getLoginUser(context);
        SportReal real = new SportReal();
        real.setStartTime(DataTest.at(daysAgo, 7, 0));
        real.setEndTime(DataTest.at(daysAgo, 7, 30));
        real.setDistance(distance);
        real.setCalorie(calorie);
        real.setPace(600);
        real.setSpeed(100);
        real.setStepCount(4000);
        List<Location1> track = new ArrayList<>();
        // Four track points one minute apart from 07:01, each 0.001 degrees of longitude east of
        // the last, all inside the run's time span.
        for (int i = 0; i < 4; i++) {
            Location1 point = new Location1();
            point.setTime(DataTest.at(daysAgo, 7, 1 + i));
            point.setX(116.3f + i / 1000f);
            point.setY(39.9f);
            point.setSpeed(3f);
            track.add(point);
        }
        HeartRate rate = new HeartRate();
        rate.setTime(DataTest.at(daysAgo, 7, 2));
        rate.setValue(140);
        // The heart-rate list is passed as a resizable ArrayList rather than the fixed-size list
        // that Arrays.asList returns; await must return true for the save to count.
        assertTrue(await(ModelDataManager.saveRunSport(context, user, real, new ArrayList<>(Arrays.asList(rate)), track)));
    }

    @Test
    public void runHistoryTotalsRowsAndRecord() {
        // Runs 400, 35 and 0 days back: 5000 + 3000 + 2000 = 10000 m, shown as "10.00" km, and
        // 300000 + 200000 + 100000 calories, shown as "600.0".
        run(400, 5000, 300000f);
        run(35, 3000, 200000f);
        run(0, 2000, 100000f);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("10.00", MainScreenTest.text(history, R.id.tv_total_dis));
        assertEquals("3", MainScreenTest.text(history, R.id.tv_sport_num));
        assertEquals("600.0", MainScreenTest.text(history, R.id.tv_calorie));
        ListView rows = (ListView) history.findViewById(R.id.mylist);
        // Row positions include the header views, so the first data row comes right after them.
        int first = rows.getHeaderViewsCount();
        Object newest = rows.getItemAtPosition(first);
        // The newest row is today's 2000 m run, whose 100000 calories show as "100.0".
        assertEquals("100.0", ReflectionHelpers.getField(newest, "kcal"));
        // 2 km in 30 minutes: 15 minutes a kilometer
        assertEquals("15.00", ReflectionHelpers.getField(newest, "speed"));
        // This month's row carries only this month's distance, not last year's same month.
        assertEquals("2.00" + history.getString(R.string.km), ReflectionHelpers.getField(newest, "month_dis"));

        // Clicking the row starts the record screen, and its intent is used to build a real
        // SportRecordActivity for the checks below.
        rows.performItemClick(null, first, 0);
        Intent record = shadowOf(history).getNextStartedActivity();
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class, record).setup().get();
        assertEquals("2.00", MainScreenTest.text(screen, R.id.tv_distance));
        assertEquals("140", MainScreenTest.text(screen, R.id.tv_heart));
        // The record screen must show the run's 2 km, its single heart rate of 140 and all four
        // stored track points.
        assertEquals(screen.getString(R.string.format_track_points, 4), MainScreenTest.text(screen, R.id.tv_points));
    }
}
