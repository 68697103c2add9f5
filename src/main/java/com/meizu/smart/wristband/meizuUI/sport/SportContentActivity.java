/*
 * Shows one day of wristband step activity, chosen from a picker covering the last 365 days.
 * onCreate finds the views, configures the bar chart, builds the date picker and binds the two
 * buttons. Building the picker loads today at once, and each later selection does the same work
 * for the chosen day. That work is: updateSportList rebuilds the session list, setChartData fills
 * 25 hourly slots from DBSportApi.statSportByHour, initChartData turns those slots into bars, and
 * initShowLabel writes the day's totals. mHours, sport_data_list and colors are replaced for every
 * date and are shared by these steps, so they must run in that order.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.main.adapter.SportAdapter;
import com.meizu.smart.wristband.meizuUI.widget.HorizontalPicker;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.utils.StringFormatUtil;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SportContentActivity extends BaseActivity implements OnChartValueSelectedListener {
    /**
     * Type tag set on every S that updateSportList builds.
     */
    public static final int ITEM_TIME_SPORT = 2;
    private BaseTextView mBurnCount;
    private BaseTextView mStepCount;
    private BaseTextView mDistanceCount;
    private BaseTextView noData;
    /**
     * One Hour per slot 0 to 24, aligned by index with mHours and with the bar x index.
     */
    private List<Hour> sport_data_list;

    /**
     * Totals for one hour of the selected day. In this file only step is read back, for bar
     * heights and for the default highlight.
     */
    class Hour {
        public int step;
        public float dis;
        public int dur;
        public float calorie;
    }

    /**
     * The picker has 365 entries: index 0 is 364 days ago and the last index is today.
     */
    private final static int DATE_MAX_LENGTH = 365;//日期选择器最大可选长度
    /**
     * setChartData reads HOURS[i] for i from 0 to 24, so the array needs at least 25 labels.
     */
    private String[] HOURS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "21", "22", "23", "24"};
    private BarChart mChart;
    private List<Integer> colors;
    private List<String> mHours;
    /**
     * Day offsets back from today, parallel to the picker items.
     */
    private ArrayList<Integer> mDatelist = new ArrayList<>();

    private HorizontalPicker mDatePicker;
    private ListView bottomListView;
    private SportAdapter adapter;
    private List<ListItem> mListSport;
    /**
     * COLOR_STEP paints normal bars, and COLOR_STEP_PRESS paints the single highlighted bar.
     */
    private static String COLOR_STEP = "#fface3e9";
    private static String COLOR_STEP_PRESS = "#ff59c8d3";
    public static class ListItem {
        public int type, mode;
    }

    /**
     * Display strings for one sport session. The sort in updateSportList casts every ListItem to S
     * and compares startTime, so mListSport must hold only S objects with a non-null startTime.
     */
    public static class S extends ListItem {
        public String step;
        public String heat;
        public Date startTime;
        public Date endTime;
        public String speed;
        public String heartrate;
        public Object tag;
        public String dis;
        public String duration;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView();
        initChart(mChart);
        initDatePicker();
        setListener();
    }

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_sport_content);
    }

    /**
     * Returns one color per entry in mHours. With needColor set, index 0 gets the pressed color
     * and the rest get the normal color, so 25 hours give 1 pressed and 24 normal; otherwise every
     * entry is fully transparent. initChartData then calls setColor to move the pressed color to
     * the last active hour.
     */
    private List<Integer> getColors(boolean needColor) {
        List<Integer> colors = new ArrayList();

        for (int i = 0; i < mHours.size(); i++) {
            if (needColor) {
                //如果needColor为真 则指定颜色
                if (i == 0) {
                    colors.add(i, Color.parseColor(COLOR_STEP_PRESS));
                } else {
                    colors.add(i, Color.parseColor(COLOR_STEP));
                }

            } else {
                colors.add(i, Color.parseColor("#00000000"));
            }
        }
        return colors;
    }

    /**
     * Hides both y axes and the legend, disables zoom and pinch, and puts the x labels at the
     * bottom. Skipping 5 labels prints every sixth hour: 0, 6, 12, 18, 24. The left-axis maximum
     * set here is overwritten by initChartData, and this activity is registered so that taps reach
     * onValueSelected.
     */
    private void initChart(BarChart mChart) {
        mChart.setDescription("");

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setScaleEnabled(false);
        mChart.setDrawValueAboveBar(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        XAxis bottomAxis = mChart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setTextColor(getResources().getColor(R.color.mz_black_aplha60));
        bottomAxis.setAxisLineColor(Color.parseColor("#ace3e9"));
        bottomAxis.enableGridDashedLine(10f, 10f, 0f);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setLabelsToSkip(5);
        leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(1200);
        leftAxis.setSpaceBottom(3f);
        leftAxis.setStartAtZero(false);

        MyMarkerView_sport markerView = new MyMarkerView_sport(this, R.layout.mz_sport_marker_view);
        mChart.setMarkerView(markerView);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        mChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Reads mHours and sport_data_list, so setChartData must fill both first. It builds the bars,
     * sets the axis height, toggles the no-data text, animates the chart, then highlights the
     * latest hour that has steps.
     */
    private void initChartData() {

        ArrayList<String> xVals = new ArrayList<String>();


        for (int i = 0; i < mHours.size(); i++)
            xVals.add(mHours.get(i));

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < mHours.size(); i++
                ) {
            yVals1.add(new BarEntry(sport_data_list.get(i).step, i));
        }

        BarDataSet set1;
        // The data set label is never displayed, because the legend is disabled in initChart.
        set1 = new BarDataSet(yVals1, "Statistics Vienna 2014");
        colors = getColors(true);
        set1.setColors(colors);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        // The axis is never shorter than 1000 steps. A top hour of 640 gives a 1000 axis, and a
        // top hour of 2300 gives a 2300 axis.
        int maxValue = Math.max(1000, (int) data.getYMax());
        mChart.getAxisLeft().setAxisMaxValue(maxValue);

        mChart.setData(data);
        // The no-data text shows only when every hour has zero steps.
        if (data.getYMax() > 0) {
            noData.setVisibility(View.GONE);

        } else {
            noData.setVisibility(View.VISIBLE);
        }
        mChart.invalidate();
        mChart.animateY(1000);
        // Scans backwards for the latest hour with steps. Steps at hours 8 and 17 select 17. With
        // no steps, lastIndex stays -1, nothing is highlighted and setColor paints every bar
        // normal.
        int lastIndex = -1;
        for (int i = mHours.size() - 1; i >= 0; i--) {
            if (sport_data_list.get(i).step > 0) {
                lastIndex = i;
                break;
            }
        }
        if (lastIndex != -1) {
            Highlight h = new Highlight(lastIndex, 0);
            Highlight[] highlights = new Highlight[1];
            highlights[0] = h;
            mChart.highlightValues(highlights);
        }
        setColor(lastIndex);
    }


    /**
     * Offsets run 364 down to 0, and the labels for 0 and 1 are the fixed words for today and
     * yesterday. The listener turns a picker index back into its offset, so index 363 gives offset
     * 1, which is yesterday. It then reloads the list and the chart. The final block loads today
     * directly, because the initial setSelectedItem is not relied on to trigger the listener.
     */
    private void initDatePicker() {
        for (int i = 0; i < DATE_MAX_LENGTH; i++) {
            mDatelist.add((DATE_MAX_LENGTH - i - 1));
        }
        List<String> datelist = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = SystemContant.timeFormat4;
        for (int i = 0; i < mDatelist.size(); i++) {
            String datetext = null;
            int temp = mDatelist.get(i);
            if (temp == 0) {
                datetext = "今天";
            } else if (temp == 1) {
                datetext = "昨天";
            } else {
                // The offset is negated so that it moves back in time.
                Date date = TimeUtil1.getDateForOffset(new Date(), Calendar.DAY_OF_MONTH, temp * -1);
                datetext = simpleDateFormat.format(date);
            }
            datelist.add(datetext);
        }
        mDatePicker.setValues(datelist.toArray(new CharSequence[datelist.size()]));
        mDatePicker.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDatePicker.setSelectedItem(datelist.size() - 1);
        mDatePicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                int temp = mDatelist.get(index);
                Date date = TimeUtil1.getDateForOffset(new Date(), Calendar.DAY_OF_MONTH, temp * -1);
                updateSportList(date);
                LogUtil.i("view heartrate showdate = " + date);
                setChartData(date);
                mChart.invalidate();
            }
        });
        Date date = TimeUtil1.getDateForOffset(new Date(), Calendar.DAY_OF_MONTH, 0);
        updateSportList(date);
        LogUtil.i("view heartrate showdate = " + date);
        setChartData(date);
        mChart.invalidate();
    }

    /**
     * Sums the hourly step counts into the step label. The displayed distance is derived from that
     * step total and the logged-in user's height, and the calorie figure from the user's weight
     * and that distance. A logged-in user with height and weight is therefore required.
     */
    private void initShowLabel(Date date) {
        int total = 0;
        float total_dis = 0;
        float total_calorie = 0;
        List<SportStat1> stat = DBSportApi.statSportByHour(this, date);
        for (SportStat1 s : stat) {
            total += s.allstep;
            total_dis += s.distance;
            total_calorie += s.calorie;
        }
        mStepCount.setText(total + "");
        User user = DBUserApi.getLoginUser(this);
        float dis = DBSportApi.getDistanceByStep(total, user.getHeight());
        float calorie = DBSportApi.getCalorie(user.getWeight().intValue(), dis);
        final String disStr = StringFormatUtil.formatDistanceToString(this, dis);
        final String calorieStr = StringFormatUtil.formatCalorieToString(this,calorie);
        mDistanceCount.setText(disStr);
        mBurnCount.setText(calorieStr);
    }


    /**
     * Must run before initChart and initDatePicker, which use these fields.
     */
    private void initView() {
        mChart = (BarChart) findViewById(R.id.chart1);
        mDatePicker = (HorizontalPicker) findViewById(R.id.scrollPicker);
        mBurnCount = (BaseTextView) findViewById(R.id.burn_count);
        mStepCount = (BaseTextView) findViewById(R.id.step_count);
        mDistanceCount = (BaseTextView) findViewById(R.id.distance_count);
        bottomListView = (ListView) findViewById(R.id.list_view);
        noData = (BaseTextView) findViewById(R.id.noData);
    }

    /**
     * Paints moveIndex with the pressed color and every other bar normal; an index of -1 leaves no
     * bar pressed. colors must already hold one entry per hour, as built by getColors.
     */
    private void setColor(int moveIndex) {
        for (int i = 0; i < mHours.size(); i++
                ) {
            if (i == moveIndex) {
                colors.set(i, Color.parseColor(COLOR_STEP_PRESS));
            } else {
                colors.set(i, Color.parseColor(COLOR_STEP));
            }
        }
    }

    @Override
    public void onNothingSelected() {
    }


    /**
     * Moves the date to the end of its day and fetches hourly stats. It then merges them into
     * slots 0 to 24, using index as a cursor into stat. A stat is consumed only when its start
     * hour equals the slot, so the stats must come sorted by ascending hour. Any hour without a
     * matching stat stays empty.
     */
    private void setChartData(Date date) {
        sport_data_list = new ArrayList<>();
        mHours = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        date = TimeUtil1.getCurDateEnd(date);
        List<SportStat1> stat = DBSportApi.statSportByHour(this, date);
        int index = 0;
        for (int i = 0; i <= 24; i++) {
            SportStat1 temp = null;
            if (stat != null && index != stat.size()) {
                temp = (SportStat1) stat.get(index);
            }
            Hour hour = new Hour();
            hour.step = 0;
            hour.dur = 0;
            hour.calorie = 0;
            if (temp == null) {
                sport_data_list.add(hour);
                mHours.add(HOURS[i]);
                continue;
            }
            //对于错位的情况进行处理
            calendar.setTime(temp.startTime);
            // For example, with stats at hours 7 and 9, slot 8 finds the hour-9 stat, adds an
            // empty hour and keeps the cursor in place for slot 9.
            if (calendar.get(Calendar.HOUR_OF_DAY) != i) {
                sport_data_list.add(hour);
                mHours.add(HOURS[i]);
                continue;
            }

            // Hours under 30 steps are shown as zero, but their stat is still consumed. For
            // example, 12 steps at hour 7 gives an empty bar and the cursor still advances.
            if (temp.allstep >= 30) {
                hour.step = temp.allstep;
                hour.dur = temp.time;
                hour.dis = temp.distance;
                hour.calorie = temp.calorie;
            }

            sport_data_list.add(hour);
            mHours.add(HOURS[i]);

            index++;
        }
        // The chart is built before the labels, and initShowLabel receives the end-of-day date
        // computed above.
        initChartData();
        initShowLabel(date);
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
        BarEntry barEntry = (BarEntry) entry;
        setColor(entry.getXIndex());
    }


    /**
     * Back closes this screen, and the history button opens SportHistoryActivity.
     */
    private void setListener() {
        RxView.clicks(findViewById(R.id.ib_back)).subscribe((v) -> finish());
        RxView.clicks(findViewById(R.id.sport_history)).subscribe((v) -> gotoSportHistory());
    }

    private void gotoSportHistory() {
        startActivity(new Intent(this, SportHistoryActivity.class));
    }

    /**
     * Fetches the raw records between the start and end of the day and splits them into sessions.
     * Each session becomes an S of formatted strings, with duration converted from seconds to
     * whole minutes: 3725 s gives 62. A new adapter replaces the old one on every call.
     */
    private void updateSportList(Date date) {
        mListSport = new ArrayList();
        List sportList = DBSportApi.getSportList(this, TimeUtil1.getDateStart(date), TimeUtil1.getDateEnd(date));
        List<DBSportApi.SportItem> list = DBSportApi.splitSport(this, sportList);
        DBUserApi.getLoginUser(this);
        // Sessions are converted only when raw records exist; otherwise the list stays empty.
        if (sportList != null && sportList.size() > 0) {
            for (DBSportApi.SportItem item : list) {
                S temp = new S();
                temp.startTime = item.startTime;
                temp.endTime = item.endTime;
                int minute = item.duration / 60;
                temp.duration = getString(R.string.main_holder_activity)+StringFormatUtil.formatTimeToString7(this,minute);
                temp.step = String.valueOf(item.step);
                LogUtil.i("list distance  = " + item.distance);
                final String s = StringFormatUtil.formatCalorieToString(SportContentActivity.this, item.calorie);
                temp.heat = s;
                temp.dis = StringFormatUtil.formatDistanceToString(SportContentActivity.this,item.distance);
                temp.type = ITEM_TIME_SPORT;
                temp.mode = 0;

                mListSport.add(temp);
            }
        }

        // Newest session first.
        Collections.sort(mListSport, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                S hs1 = (S) lhs;
                S hs2 = (S) rhs;
                return hs2.startTime.compareTo(hs1.startTime);
            }
        });
        adapter = new SportAdapter(this, mListSport);
        bottomListView.setAdapter(adapter);
    }
}
