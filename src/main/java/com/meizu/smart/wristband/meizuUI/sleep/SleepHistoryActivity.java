package com.meizu.smart.wristband.meizuUI.sleep;

import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.servers.DBSleepApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The hours slept, and how deeply, night by night, or summed by week or month.
 */
public class SleepHistoryActivity extends BaseActivity {

    private BarChart chart;
    private TextView summary;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_history_chart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chart = (BarChart) findViewById(R.id.chart1);
        summary = (TextView) findViewById(R.id.tv_total);
        chart.setNoDataText(getString(R.string.no_data));
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        RxView.clicks(findViewById(R.id.tab_day))
                .subscribe(aVoid -> show(DBSleepApi.getStatSleepByDay(this, null, null), SystemContant.timeFormat18));
        RxView.clicks(findViewById(R.id.tab_week))
                .subscribe(aVoid -> show(DBSleepApi.getStatSleepByWeek(this, null, null), SystemContant.timeFormat18));
        RxView.clicks(findViewById(R.id.tab_month))
                .subscribe(aVoid -> show(DBSleepApi.getStatSleepByMonth(this, null, null), SystemContant.timeFormat15));
        show(DBSleepApi.getStatSleepByDay(this, null, null), SystemContant.timeFormat18);
    }

    /** A bar of hours for each period (its end labels it); the gap left for today has none. */
    private void show(List<Sleep> sleeps, SimpleDateFormat label) {
        List<String> labels = new ArrayList<>();
        List<BarEntry> bars = new ArrayList<>();
        int total = 0;
        int deep = 0;
        for (int i = 0; sleeps != null && i < sleeps.size() && sleeps.get(i) != null; i++) {
            Sleep sleep = sleeps.get(i);
            labels.add(label.format(sleep.getEndTime()));
            bars.add(new BarEntry(sleep.getTotalDuration() / 60f, i));
            total += sleep.getTotalDuration();
            deep += sleep.getDeepDuration();
        }
        List<BarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet(bars, ""));
        chart.setData(labels.isEmpty() ? null : new BarData(labels, sets));
        summary.setText(getString(R.string.format_sleep_summary, total / 60, total % 60, deep / 60, deep % 60));
    }
}
