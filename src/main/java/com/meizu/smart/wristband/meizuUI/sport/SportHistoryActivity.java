/*
 * Charts stored steps per day, week or month as bars labelled by each period's start, with the
 * steps of all the periods shown summed below.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import com.github.mikephil.charting.data.BarEntry;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.ChartHistoryActivity;
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.servers.DBSportApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The steps of every day, week or month, with their total.
 */
public class SportHistoryActivity extends ChartHistoryActivity {

    @Override
    protected void show(int period) {
        // Any period other than day or week uses the monthly statistics.
        List<SportStat1> stats = period == Calendar.DATE ? DBSportApi.statSportByDay(this, null, null)
                : period == Calendar.WEEK_OF_YEAR ? DBSportApi.statSportByWeek(this, null, null)
                : DBSportApi.statSportByMonth(this, null, null);
        List<String> labels = new ArrayList<>();
        List<BarEntry> bars = new ArrayList<>();
        int steps = 0;
        for (int i = 0; stats != null && i < stats.size(); i++) {
            labels.add((period == Calendar.MONTH ? SystemContant.timeFormat15 : SystemContant.timeFormat18)
                    .format(stats.get(i).startTime));
            // The bar's x index is i, matching the label at the same index.
            bars.add(new BarEntry(stats.get(i).step, i));
            steps += stats.get(i).step;
        }
        setBars(labels, bars);
        // A null or empty result gives no bars and a total of 0.
        summary.setText(getString(R.string.format_steps, String.valueOf(steps)));
    }
}
