package com.meizu.smart.wristband.meizuUI.sport;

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
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.servers.DBSportApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of every day, week or month, as bars, with their total.
 */
public class SportHistoryActivity extends BaseActivity {

    private BarChart chart;
    private TextView total;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_history_chart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chart = (BarChart) findViewById(R.id.chart1);
        total = (TextView) findViewById(R.id.tv_total);
        chart.setNoDataText(getString(R.string.no_data));
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        RxView.clicks(findViewById(R.id.tab_day))
                .subscribe(aVoid -> show(DBSportApi.statSportByDay(this, null, null), SystemContant.timeFormat18));
        RxView.clicks(findViewById(R.id.tab_week))
                .subscribe(aVoid -> show(DBSportApi.statSportByWeek(this, null, null), SystemContant.timeFormat18));
        RxView.clicks(findViewById(R.id.tab_month))
                .subscribe(aVoid -> show(DBSportApi.statSportByMonth(this, null, null), SystemContant.timeFormat15));
        show(DBSportApi.statSportByDay(this, null, null), SystemContant.timeFormat18);
    }

    /** Shows a bar for each period, labelled by its start. */
    private void show(List<SportStat1> stats, SimpleDateFormat label) {
        List<String> labels = new ArrayList<>();
        List<BarEntry> bars = new ArrayList<>();
        int steps = 0;
        for (int i = 0; stats != null && i < stats.size(); i++) {
            labels.add(label.format(stats.get(i).startTime));
            bars.add(new BarEntry(stats.get(i).step, i));
            steps += stats.get(i).step;
        }
        List<BarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet(bars, ""));
        chart.setData(labels.isEmpty() ? null : new BarData(labels, sets));
        total.setText(getString(R.string.format_steps, String.valueOf(steps)));
    }
}
