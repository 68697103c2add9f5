/*
 * Shows today's main sleep record: the total, deep, light and wake durations as hours and minutes,
 * the start and end clock times, a goal badge once the total reaches the aim, and a bar chart of
 * the night in 10-minute slots coloured by sleep state. onCreateView binds the views, wires the
 * clicks and calls update; onResume calls update again and reloads the aim. The sleepAim field, in
 * minutes, is shared by the goal badge, the aim labels and the aim dialog. The dialog opens only
 * while a main device exists, edits sleepAim live, and saves it on done or restores the stored
 * value on cancel.
 */
package com.meizu.smart.wristband.meizuUI.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.sleep.SleepHistoryActivity;
import com.meizu.smart.wristband.meizuUI.widget.scaleview.DecimalScaleRulerView;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.SleepState;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBSleepApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelUserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class SleepFragment extends MainBaseFragment {

    /**
     * Shown in place of the chart and time labels whenever no sleep record can be loaded for
     * today.
     */
    private BaseTextView noData;

    /**
     * Each duration is split across an hour view and a minute view, filled by updateViewInfo or
     * zeroed by resetViewInfo.
     */
    private BaseTextView sleepHour;
    private BaseTextView sleepMin;
    private BaseTextView aimHour;
    private BaseTextView aimMin;

    private BaseTextView deepSleepHour;
    private BaseTextView deepSleepMin;

    private BaseTextView lowSleepHour;
    private BaseTextView lowSleepMin;

    private BaseTextView wakeupHour;
    private BaseTextView wakeupMin;

    private BaseTextView goalAim;

    private BaseTextView tvSleepStart;
    private BaseTextView tvSleepEnd;

    /**
     * Ordered sleep states of the shown record; initChartData walks them with an index that only
     * moves forward, so the order must match time order.
     */
    private List<SleepState> sleepStates;
    /**
     * One colour per chart bar, parallel to the entries built in initChartData and rebuilt on
     * every chart load.
     */
    private ArrayList<Integer> colors;

    private BarChart mBarChart;

    /**
     * Sleep goal in minutes, parsed from the stored aim string; the dialog changes it before it is
     * saved.
     */
    private int sleepAim;

    /**
     * Bar colours by state; insleep and wake both use color_wake, and empty slots use color_deep
     * at zero height.
     */
    static final String color_deep = "#5C70F0";
    static final String color_dream = "#90A5FF";
    static final String color_light = "#8192FF";
    static final String color_wake = "#EFEFFF";
    static final String color_highlight = "#d8c8f1";
    static final String color_line = "#dbdeff";
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout parameters are not applied
        // from the container.
        rootView = inflater.inflate(R.layout.mz_layout_main_top_sleep, null);
        // Cached activity used by the database calls, the dialog and the toasts for the rest of
        // the fragment's life.
        act = (MainActivity) getActivity();
        initView(rootView);
        initListener(rootView);
        // initView has already read the aim, so update can compare the loaded total against it for
        // the goal badge.
        update(act, 0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        update(act, 0);
        // Re-read after update, so a goal changed elsewhere shows in the aim labels; the badge set
        // by update still used the previous value.
        sleepAim = Integer.parseInt(DBUserApi.getSleepAim(act));
        // Minutes are shown unpadded unless zero: 480 gives "8" and "00", 425 gives "7" and "5".
        aimHour.setText(sleepAim / 60 + "");
        if (sleepAim % 60 == 0) {
            aimMin.setText("00");
        } else {
            aimMin.setText(sleepAim % 60 + "");
        }
    }

    /**
     * Must run before update, because update and the reset helpers write to every view found here.
     */
    public void initView(View view) {
        sleepHour = (BaseTextView) view.findViewById(R.id.sleepHour);
        sleepMin = (BaseTextView) view.findViewById(R.id.sleepMin);
        aimHour = (BaseTextView) view.findViewById(R.id.AimHour);
        aimMin = (BaseTextView) view.findViewById(R.id.AimMin);
        deepSleepHour = (BaseTextView) view.findViewById(R.id.DeepSleepHour);
        deepSleepMin = (BaseTextView) view.findViewById(R.id.DeepSleepMin);
        lowSleepHour = (BaseTextView) view.findViewById(R.id.LowSleepHour);
        lowSleepMin = (BaseTextView) view.findViewById(R.id.LowSleepMin);
        wakeupHour = (BaseTextView) view.findViewById(R.id.WakeupHour);
        wakeupMin = (BaseTextView) view.findViewById(R.id.wakeupMin);

        mBarChart = (BarChart) view.findViewById(R.id.barChart);
        // An empty no-data text keeps the chart blank while the separate noData view carries the
        // message.
        mBarChart.setNoDataText("");
        tvSleepStart = (BaseTextView) view.findViewById(R.id.tv_sleep_start);
        tvSleepEnd = (BaseTextView) view.findViewById(R.id.tv_sleep_end);
        goalAim = (BaseTextView) view.findViewById(R.id.goalAim);
        noData = (BaseTextView) view.findViewById(R.id.noData);

        // Loads the aim and the goal badge as soon as the views exist.
        initData();
    }

    private void initData() {
        sleepAim = Integer.parseInt(DBUserApi.getSleepAim(act));

        aimHour.setText(sleepAim / 60 + "");
        if (sleepAim % 60 == 0)
            aimMin.setText("00");
        else
            aimMin.setText(sleepAim % 60 + "");

        Date date = new Date();
        Sleep sleep = DBSleepApi.getMainSleep(act, date);
        if (sleep != null) {
            // Badge is hidden when the total is short of the aim and shown when it equals or
            // exceeds it; with no record the badge keeps its layout visibility.
            if (sleep.getTotalDuration() < sleepAim) {
                goalAim.setVisibility(View.GONE);
            } else {
                goalAim.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListener(View view) {
        // Each click stream is subscribed once per created view and forwards to a handler that
        // ignores the click value.
        RxView.clicks(view.findViewById(R.id.top_sleep))
                .subscribe(aVoid -> onTopSleepClick(aVoid));
        RxView.clicks(view.findViewById(R.id.idEditSleep))
                .subscribe(aVoid -> onEditSleepClick(aVoid));
    }

    private void onTopSleepClick(Void aVoid) {
        gotoSleepContent();
    }

    private void onEditSleepClick(Void aVoid) {
        showSetAimDialog();
    }

    @Override
    public void update(Context context, int option) {
        // Returns early when the fragment is not attached, since every branch below touches views
        // and the activity.
        if (isAdded() == false) return;
        Date date = new Date();
        // A null result means no sleep for today: the chart is hidden and all labels are zeroed.
        Sleep sleep = DBSleepApi.getMainSleep(context, date);
        if (sleep == null) {
            noData.setVisibility(View.VISIBLE);
            tvSleepStart.setVisibility(View.INVISIBLE);
            tvSleepEnd.setVisibility(View.INVISIBLE);
            mBarChart.setVisibility(View.INVISIBLE);
            resetViewInfo();
            return;
        }
        updateViewInfo(sleep);
        // The record is loaded again by its id to reach its state list; if that lookup fails the
        // labels just filled are zeroed again.
        Sleep sleepByID = DBSleepApi.getSleepByID(act, sleep.getId());
        if (sleepByID != null) {
            if (sleepByID != null && sleepByID.getSleepStates() != null)
                sleepStates = new ArrayList<>(sleepByID.getSleepStates());
            noData.setVisibility(View.INVISIBLE);
            tvSleepStart.setVisibility(View.VISIBLE);
            tvSleepEnd.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.VISIBLE);
            initBarChart(sleepByID);
        } else {
            noData.setVisibility(View.VISIBLE);
            tvSleepStart.setVisibility(View.INVISIBLE);
            tvSleepEnd.setVisibility(View.INVISIBLE);
            mBarChart.setVisibility(View.INVISIBLE);
            resetViewInfo();
        }
    }

    /**
     * Zero state shared by both no-data branches of update.
     */
    private void resetViewInfo() {
        sleepHour.setText("0");
        sleepMin.setText("00");
        goalAim.setVisibility(View.GONE);
        deepSleepHour.setText("0");
        deepSleepMin.setText("00");
        lowSleepHour.setText("0");
        lowSleepMin.setText("00");
        wakeupHour.setText("0");
        wakeupMin.setText("00");
        tvSleepStart.setText("00:00");
        tvSleepEnd.setText("00:00");
    }

    private void updateViewInfo(Sleep sleepByID) {
        int total = sleepByID.getTotalDuration();
        // Negative durations are clamped to zero so the hour and minute labels never show a minus
        // sign.
        if (total < 0) total = 0;
        sleepHour.setText(total / 60 + "");
        // Minutes below ten get a leading zero: 65 minutes shows as "1" and "05", 130 as "2" and
        // "10".
        if ((total % 60) < 10) {
            sleepMin.setText("0" + total % 60);
        } else {
            sleepMin.setText(total % 60 + "");
        }
        // Same comparison as initData, so a total equal to the aim counts as reaching the goal.
        if (total >= sleepAim) {
            goalAim.setVisibility(View.VISIBLE);
        } else {
            goalAim.setVisibility(View.GONE);
        }

        int deep = sleepByID.getDeepDuration();
        if (deep < 0) deep = 0;
        deepSleepHour.setText(deep / 60 + "");
        if ((deep % 60) < 10) {
            deepSleepMin.setText("0" + deep % 60);
        } else {
            deepSleepMin.setText(deep % 60 + "");
        }
        int low = sleepByID.getShallowDuration();
        if (low < 0) low = 0;
        lowSleepHour.setText(low / 60 + "");
        if ((low % 60) < 10) {
            lowSleepMin.setText("0" + low % 60);
        } else {
            lowSleepMin.setText(low % 60 + "");
        }
        int wake = sleepByID.getWakeDuration();
        if (wake < 0) wake = 0;
        wakeupHour.setText(wake / 60 + "");
        if ((wake % 60) < 10) {
            wakeupMin.setText("0" + wake % 60);
        } else {
            wakeupMin.setText(wake % 60 + "");
        }
        SystemContant sc = new SystemContant();
        // Start and end are formatted with the shared time pattern from SystemContant.
        SimpleDateFormat sdf = sc.timeFormat0;
        tvSleepStart.setText(sdf.format(sleepByID.getStartTime()));
        tvSleepEnd.setText(sdf.format(sleepByID.getEndTime()));
    }

    /**
     * 初始化柱状图
     */
    private void initBarChart(Sleep sleep) {

        // The chart is display only: axes, legend, touch and zoom are all off, so only the
        // coloured bars show.
        mBarChart.setDescription("");
        mBarChart.setNoDataText("");
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setScaleEnabled(false);
        mBarChart.setDrawValueAboveBar(false);

        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.setTouchEnabled(false);


        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);
        Legend l = mBarChart.getLegend();
        l.setEnabled(false);

        // Data is loaded after styling so the invalidate at the end of initChartData draws with
        // these settings.
        initChartData(sleep);
    }

    /**
     * 加载柱状图数据
     */
    private void initChartData(Sleep sleepByID) {
        // x is the slot index and label; y indexes sleepStates and only increases.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        colors = new ArrayList<Integer>();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        Calendar s1 = Calendar.getInstance();
        Calendar e1 = Calendar.getInstance();
        c1.setTime(sleepByID.getStartTime());
        c2.setTime(sleepByID.getEndTime());
        SleepState sleepState;
        int x = 0, y = 0;
        // one bar per 10 minutes from sleep start to sleep end
        times:
        while (true) {
            // The end time is inclusive: a night from 23:00 to 23:30 yields slots at 23:00, 23:10,
            // 23:20 and 23:30, four bars.
            if (c1.getTimeInMillis() > c2.getTimeInMillis()) break times;
            // Once all states are used, or there are none, each remaining slot becomes a
            // zero-height bar.
            if (sleepStates == null || y == sleepStates.size()) {
                sleepState = null;
            } else {
                sleepState = sleepStates.get(y);
            }
            if (sleepState == null) {
                xVals.add(x + "");
                yVals.add(new BarEntry(0, x, y));
                colors.add(Color.parseColor(color_deep));
            } else {
                s1.setTime(sleepState.getStartTime());
                e1.setTime(sleepState.getEndTime());
                // A slot counts as inside a state when its time lies within the state's start and
                // end, both ends included, and then gets a full-height bar in that state's colour.
                if (c1.getTime().getTime() >= s1.getTime().getTime()
                        && c1.getTime().getTime() <= e1.getTime().getTime()) {
                    xVals.add(x + "");
                    if (sleepState.getState() == SleepState.State.deep) {
                        yVals.add(new BarEntry(100, x, y));
                        colors.add(Color.parseColor(color_deep));
                    } else if (sleepState.getState() == SleepState.State.dream) {
                        yVals.add(new BarEntry(100, x, y));
                        colors.add(Color.parseColor(color_dream));
                    } else if (sleepState.getState() == SleepState.State.insleep) {
                        yVals.add(new BarEntry(100, x, y));
                        colors.add(Color.parseColor(color_wake));
                    } else if (sleepState.getState() == SleepState.State.wake) {
                        yVals.add(new BarEntry(100, x, y));
                        colors.add(Color.parseColor(color_wake));
                    } else if (sleepState.getState() == SleepState.State.shallow) {
                        yVals.add(new BarEntry(100, x, y));
                        colors.add(Color.parseColor(color_light));
                    }
                } else if (c1.after(e1)) {
                    // past this state: retry the same slot with the next state
                    y++;
                    // Undoing x and the 10 minutes here cancels the step at the loop end, so the
                    // same slot is tested against the next state. For a slot at 01:20 after a
                    // state ending 01:15, y moves on while x and the time stay put.
                    x--;
                    c1.add(Calendar.MINUTE, -10);
                } else {
                    // A slot before the current state's start is a gap and gets a zero-height bar.
                    xVals.add(x + "");
                    yVals.add(new BarEntry(0, x, y));
                    colors.add(Color.parseColor(color_deep));
                }
            }
            c1.add(Calendar.MINUTE, 10);
            x++;
        }
        BarDataSet set1 = new BarDataSet(yVals, "Statistics Vienna 2014");
        // Zero spacing makes adjacent slots form continuous coloured bands.
        set1.setBarSpacePercent(0f);//bar的宽度
        // colors lines up with yVals by position, so each bar takes the colour pushed with its
        // entry.
        set1.setColors(colors);
        set1.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        mBarChart.setData(data);
        mBarChart.invalidate();
    }

    @SuppressLint("InflateParams")
    private void showSetAimDialog() {
        // With no main device the dialog does not open.
        if (!isBand()) return;
        try {
            final AlertDialog dialog = new AlertDialog.Builder(act).create();
            if (dialog.isShowing()) {
                return;
            }
            dialog.show();
            View inflate = LayoutInflater.from(act).inflate(R.layout.mz_dialog_set_sleepaim, null);
            dialog.getWindow().setContentView(inflate);

            ImageButton okButton = (ImageButton) inflate.findViewById(R.id.btn_done);
            BaseTextView tv_hour = (BaseTextView) inflate.findViewById(R.id.ivSleepAimHour);
            BaseTextView tv_min = (BaseTextView) inflate.findViewById(R.id.ivSleepAimMinute);
            DecimalScaleRulerView decimalScaleView = (DecimalScaleRulerView) inflate.findViewById(R.id.horizontalScaleSleep);
            tv_hour.setText(sleepAim / 60 + "");
            if ((sleepAim % 60) == 0)
                tv_min.setText("00");
            else
                tv_min.setText((sleepAim % 60) + "");
            // The ruler starts at the current aim in hours, 450 minutes giving 7.5.
            decimalScaleView.initViewParam(sleepAim / 60f, 4, 12, 1);

            decimalScaleView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

                @Override
                public void onValueChanged(float flValue) {
                    // Whole hours and the fraction are split: 7.5 shows "7" and "30", and sleepAim
                    // becomes 450.
                    int a = (int) flValue;
                    float b = flValue - a;
                    tv_hour.setText(a + "");
                    if ((int) (b * 60) == 0)
                        tv_min.setText("00");
                    else
                        tv_min.setText((int) (b * 60) + "");
                    // Updated on every ruler move, so sleepAim holds the unsaved choice until done
                    // or cancel.
                    sleepAim = (int) (flValue * 60);
                }
            });
            // Closed without done, the dialog leaves the stored aim as it was.
            dialog.setOnCancelListener(d -> sleepAim = Integer.parseInt(DBUserApi.getSleepAim(act)));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not fire the cancel listener, so the edited sleepAim survives
                    // to be saved.
                    dialog.dismiss();
                    // Saving runs before the labels update, and the labels show the new aim before
                    // the server answers.
                    saveAim();
                    aimHour.setText(sleepAim / 60 + "");
                    if (sleepAim % 60 == 0) {
                        aimMin.setText("00");
                    } else {
                        aimMin.setText(sleepAim % 60 + "");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void saveAim() {
        User user = DBUserApi.getLoginUser(act);
        // The sport aim is read back and sent unchanged, since the commit carries both goals
        // together.
        String sport_aim = DBUserApi.getSportAim(act);
        // Sent as whole minutes in string form, like the stored value that is parsed elsewhere.
        String sleep_aim = sleepAim + "";
        ModelUserManager.commitAim(act, user.getId(), sport_aim, sleep_aim).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean s) {
                Toast.makeText(act, R.string.aim_msg_commit_ok, Toast.LENGTH_SHORT).show();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //保存失败，恢复数据
                initData();
            }
        }).subscribe(new SubscriberErrorCatch<Boolean>());
    }

    private void gotoSleepContent() {
        // Opens the sleep history screen from the top area click.
        Intent intent = new Intent(act, SleepHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * True only while the device API returns a main device.
     */
    public boolean isBand() {
        if (DBDeviceApi.getMainDevice(act) != null)
            return true;
        return false;
    }
}
