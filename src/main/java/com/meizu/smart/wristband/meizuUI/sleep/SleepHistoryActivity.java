/*
 * Charts stored sleep per day, week or month as bars of hours, with the total and deep sleep of
 * all the periods shown as a summary.
 */
package com.meizu.smart.wristband.meizuUI.sleep;

import com.github.mikephil.charting.data.BarEntry;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.ChartHistoryActivity;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.servers.DBSleepApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The hours slept, and how deeply, night by night, or summed by week or month.
 */
public class SleepHistoryActivity extends ChartHistoryActivity {

    /** A bar of hours for each period (its end labels it); the gap left for today has none. */
    @Override
    protected void show(int period) {
        // Any period other than day or week falls through to the monthly query.
        List<Sleep> sleeps = period == Calendar.DATE ? DBSleepApi.getStatSleepByDay(this, null, null)
                : period == Calendar.WEEK_OF_YEAR ? DBSleepApi.getStatSleepByWeek(this, null, null)
                : DBSleepApi.getStatSleepByMonth(this, null, null);
        List<String> labels = new ArrayList<>();
        List<BarEntry> bars = new ArrayList<>();
        int total = 0;
        int deep = 0;
        // The loop stops at the first null entry, so nothing after it is charted or summed.
        for (int i = 0; sleeps != null && i < sleeps.size() && sleeps.get(i) != null; i++) {
            Sleep sleep = sleeps.get(i);
            labels.add((period == Calendar.MONTH ? SystemContant.timeFormat15 : SystemContant.timeFormat18)
                    .format(sleep.getEndTime()));
            // Durations are in minutes and bars in hours: 450 minutes gives a bar of 7.5 and adds
            // 7 h 30 min to the summary.
            bars.add(new BarEntry(sleep.getTotalDuration() / 60f, i));
            total += sleep.getTotalDuration();
            deep += sleep.getDeepDuration();
        }
        setBars(labels, bars);
        // Integer division and remainder split the minute sums into hours and minutes.
        summary.setText(getString(R.string.format_sleep_summary, total / 60, total % 60, deep / 60, deep % 60));
    }
}
