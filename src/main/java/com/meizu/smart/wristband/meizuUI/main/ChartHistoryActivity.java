/*
 * Base for history screens. It sets up a bar chart with its axes and legend hidden, and wires the
 * day, week and month tabs to show with Calendar.DATE, WEEK_OF_YEAR and MONTH. A subclass builds
 * labels and bars in show, passes them to setBars, and may write a summary into summary.
 */
package com.meizu.smart.wristband.meizuUI.main;

import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A history as bars, by day, week or month (the tabs), with its summary below.
 */
public abstract class ChartHistoryActivity extends BaseActivity {

    private BarChart chart;
    protected TextView summary;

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
        RxView.clicks(findViewById(R.id.tab_day)).subscribe(aVoid -> show(Calendar.DATE));
        RxView.clicks(findViewById(R.id.tab_week)).subscribe(aVoid -> show(Calendar.WEEK_OF_YEAR));
        RxView.clicks(findViewById(R.id.tab_month)).subscribe(aVoid -> show(Calendar.MONTH));
        // The first show runs inside super.onCreate, before a subclass's own onCreate continues,
        // so anything show needs must be ready before then.
        show(Calendar.DATE);
    }

    /** Shows the history by the period, the calendar field of a day, week or month. */
    protected abstract void show(int period);

    /** Shows a bar for each label; none shows the no-data text. */
    protected void setBars(List<String> labels, List<BarEntry> bars) {
        List<BarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet(bars, ""));
        // Only the labels are tested: an empty label list gives null data, and the chart then
        // shows the no-data text set in onCreate, even if bars were passed.
        chart.setData(labels.isEmpty() ? null : new BarData(labels, sets));
    }
}
