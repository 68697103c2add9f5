/*
 * Edits the long-sit reminder: an on/off switch, an inactivity interval picked from four choices,
 * and a start and stop time of day. The stored comma-separated string
 * "interval,startHHmm,stopHHmm,enabled" is split into timeIndex and the four sit* strings. Those
 * values are changed through a wheel dialog for the interval or an hour/minute dialog for the
 * times. Every confirmed dialog and every toggle of the switch rebuilds the full string in
 * setToDevice and sends it through BleServer.saveLongSit. onCheckedChanged also restyles the three
 * rows and makes them clickable only while the reminder is on.
 */
package com.meizu.smart.wristband.meizuUI.product521.long_sit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.userinfo.wheelView.MyWheelView;
import com.meizu.smart.wristband.meizuUI.widget.CycleWheelView;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBUserApi;

import java.util.ArrayList;

public class LongSitActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Labels from array_sit, indexed by timeIndex; the index-to-minutes mapping below assumes four
     * entries in the order 45, 60, 75 and 90.
     */
    private String[] sitTime = null;

    /**
     * Position 0 to 3 in sitTime, converted to minutes only when sending.
     */
    private int timeIndex;

    private ArrayList<String> sitTimeList;
    /**
     * Hours are unpadded "0".."23" and minutes are "00".."59"; in both lists the position equals
     * the numeric value, which lets the dialog select an item with parseInt.
     */
    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;
    private CheckBox checkBox;
    private TextView target_time_title;
    private TextView target_time;
    private TextView start_time_title;
    private TextView start_time;
    private TextView end_time_title;
    private TextView end_time;
    private TextView tips;
    private RelativeLayout rl_target_time;
    private RelativeLayout rl_start_time;
    private RelativeLayout rl_end_time;

    private int checkColor = Color.parseColor("#E6000000");
    private int unCheckColor = Color.parseColor("#4d000000");

    private int color_title;
    private int color_content;
    private int color_gray;
    private int color_tips;

    /**
     * Always two-digit strings, so concatenating hour and minute yields the four-character HHmm
     * the stored format needs.
     */
    String sitStartHour;
    String sitStartMinute;
    String sitStopHour;
    String sitStopMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_long_sit);
    }

    private void initView() {
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        target_time_title = (TextView) findViewById(R.id.target_time_title);
        target_time = (TextView) findViewById(R.id.target_time);
        start_time_title = (TextView) findViewById(R.id.start_time_title);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time_title = (TextView) findViewById(R.id.end_time_title);
        end_time = (TextView) findViewById(R.id.end_time);
        tips = (TextView) findViewById(R.id.tips);

        rl_target_time = (RelativeLayout) findViewById(R.id.rl_target_time);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);

        // setOnClickListener also makes each row clickable, so the setClickable(false) calls in
        // initData must run after this method.
        rl_target_time.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
    }

    private void initData() {
        color_title = getResources().getColor(R.color.setting_title);
        color_content = getResources().getColor(R.color.long_sit_gray);
        color_gray = getResources().getColor(R.color.switch_colse_text_gray);
        color_tips = getResources().getColor(R.color.text_gray);

        sitTime = getResources().getStringArray(R.array.array_sit);
        sitTimeList = new ArrayList<>();
        // Copied into a list because MyWheelView.setItems takes the list form.
        for (int i = 0; i < sitTime.length; i++) {
            sitTimeList.add(sitTime[i]);
        }

        hourList = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            hourList.add(i + "");
        }

        minuteList = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            minuteList.add(String.format("%02d", i));
        }

        // Rows start greyed and unclickable; the real style for the stored switch state is applied
        // by the onCheckedChanged call further down.
        target_time_title.setTextColor(color_gray);
        start_time_title.setTextColor(color_gray);
        end_time_title.setTextColor(color_gray);
        target_time.setTextColor(color_gray);
        start_time.setTextColor(color_gray);
        end_time.setTextColor(color_gray);
        tips.setTextColor(color_gray);

        target_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
        start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
        end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);

        rl_target_time.setClickable(false);
        rl_start_time.setClickable(false);
        rl_end_time.setClickable(false);

        String longSitString = DBUserApi.getLongSitString(this);

        // The string must have at least four fields, with both time fields at least four
        // characters long. For example, "060,0900,1800,1" gives index 1, start 09:00, stop 18:00
        // and switched on.
        String[] longSitInfo = longSitString.split(",");

        timeIndex = getIndexFromTime(Integer.parseInt(longSitInfo[0]));

        sitStartHour = longSitInfo[1].substring(0, 2);
        sitStartMinute = longSitInfo[1].substring(2, 4);

        sitStopHour = longSitInfo[2].substring(0, 2);
        sitStopMinute = longSitInfo[2].substring(2, 4);

        boolean sitSwitch = ("1".equals(longSitInfo[3]));

        target_time.setText(sitTime[timeIndex]);
        start_time.setText(sitStartHour + ":" + sitStartMinute);
        end_time.setText(sitStopHour + ":" + sitStopMinute);

        checkBox.setChecked(sitSwitch);
        // Called directly because the listener is not attached yet. Besides styling, this also
        // runs setToDevice, so opening the screen resends the stored settings.
        onCheckedChanged(checkBox, sitSwitch);

        // Attached after setChecked above, so loading does not fire the listener a second time.
        checkBox.setOnCheckedChangeListener(this);
    }

    private void setListener() {

        RxView.clicks(findViewById(R.id.btn_back)).doOnNext(aVoid -> finish())
                .subscribe(new SubscriberErrorCatch());
    }

    private void setToDevice() {

        String time;
        String start;
        String end;

        String enable;

        // Both branches send the current interval and times; only the enabled flag differs, so
        // switching off keeps the times on the device.
        if (checkBox.isChecked()) {
            time = getTimeFromIndex(timeIndex);
            start = sitStartHour + sitStartMinute;
            end = sitStopHour + sitStopMinute;
            enable = "1";
        } else {
            time = getTimeFromIndex(timeIndex);
            start = sitStartHour + sitStartMinute;
            end = sitStopHour + sitStopMinute;
            enable = "0";
        }

        // interval,startHHmm,stopHHmm,enabled
        String setValue = time + "," + start + "," + end + "," + enable;

        BleServer bleInstance = BleServer.getBleInstance(this);
        if (bleInstance != null) {
            bleInstance.saveLongSit(setValue).subscribe(new SubscriberErrorCatch());
        }
    }

    private int getIndexFromTime(int time) {
        // Unrecognised minute values fall back to index 1, the 60-minute entry.
        int index = 1;

        if (time == 45) {
            index = 0;
        } else if (time == 60) {
            index = 1;
        } else if (time == 75) {
            index = 2;
        } else if (time == 90) {
            index = 3;
        }
        return index;
    }

    private String getTimeFromIndex(int index) {
        // Returns three-digit zero-padded minutes; an index outside 0 to 3 yields "045".
        String time = "045";

        if (index == 0) {
            time = "045";
        } else if (index == 1) {
            time = "060";
        } else if (index == 2) {
            time = "075";
        } else if (index == 3) {
            time = "090";
        }
        return time;
    }

    /**
     * setStartTime chooses which pair of sit* fields the dialog reads and writes. The same layout
     * and wheel setup serve both the start time and the end time.
     */
    private void showTimeDialog(final boolean setStartTime) {

        final AlertDialog ad = new AlertDialog.Builder(this).create();
        if (!ad.isShowing()) {
            ad.show();
        } else {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_long_sit,null);
        ad.getWindow().setContentView(view);
        ad.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) view.findViewById(R.id.title_long_sit);

        final CycleWheelView sit_hours = (CycleWheelView) view.findViewById(R.id.time);
        final CycleWheelView sit_mins = (CycleWheelView) view.findViewById(R.id.sit_mins);
        TextView tipView=(TextView)view.findViewById(R.id.tvTip);

        sit_mins.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);


        sit_hours.setLabels(hourList);
        try {
            // Exceptions from setWheelSize are caught and printed, so the dialog still opens.
            sit_hours.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        sit_mins.setLabels(minuteList);
        try {
            sit_mins.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        sit_hours.setCycleEnable(true);
        sit_hours.setAlphaGradual(0.6f);
        sit_hours.setDivider(Color.parseColor("#5ED1DC"), 2);
        sit_hours.setSolid(Color.WHITE, Color.WHITE);
        sit_hours.setLabelColor(Color.BLACK);
        sit_hours.setLabelSelectColor(Color.parseColor("#5ED1DC"));

        sit_mins.setCycleEnable(true);
        sit_mins.setAlphaGradual(0.6f);
        sit_mins.setDivider(Color.parseColor("#5ED1DC"), 2);
        sit_mins.setSolid(Color.WHITE, Color.WHITE);
        sit_mins.setLabelColor(Color.BLACK);
        sit_mins.setLabelSelectColor(Color.parseColor("#5ED1DC"));

        if (setStartTime) {
            titleView.setText(R.string.RemaindStartTimeLabel);

            // Because the list position equals the value, a stored hour of "09" selects index 9,
            // which is the label "9".
            sit_hours.setSelection(Integer.parseInt(sitStartHour));
            sit_mins.setSelection(Integer.parseInt(sitStartMinute));

        } else {
            titleView.setText(R.string.RemaindEndTimeLablel);

            sit_hours.setSelection(Integer.parseInt(sitStopHour));
            sit_mins.setSelection(Integer.parseInt(sitStopMinute));

        }

        RelativeLayout dialog_sure = (RelativeLayout) view.findViewById(R.id.dialog_sure);
        RelativeLayout dialog_cancle = (RelativeLayout) view.findViewById(R.id.dialog_cancle);

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are list positions, which equal the hour and minute values; they are
                // padded back to two digits, so 7 and 5 become "07" and "05".
                int hour = sit_hours.getSelection();
                int min = sit_mins.getSelection();

                if (setStartTime) {
                    sitStartHour = hour < 10 ? "0" + hour : hour + "";
                    sitStartMinute = min < 10 ? "0" + min : min + "";

                    start_time.setText(sitStartHour + ":" + sitStartMinute);

                } else {
                    sitStopHour = hour < 10 ? "0" + hour : hour + "";
                    sitStopMinute = min < 10 ? "0" + min : min + "";

                    end_time.setText(sitStopHour + ":" + sitStopMinute);

                }

                // The new time is sent at once with the other current values; Cancel changes no
                // field and sends nothing.
                setToDevice();
                ad.dismiss();
            }
        });

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    /**
     * Shows the interval picker preselected at timeIndex; only the sure button changes state.
     */
    private void showTimeDialogSit() {

        final AlertDialog ad = new AlertDialog.Builder(this).create();
        if (!ad.isShowing()) {
            ad.show();
        } else {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_long_sit_time,null);
        ad.getWindow().setContentView(view);
        ad.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) view.findViewById(R.id.title_long_sit);

        titleView.setText(R.string.When_Inactive_for);


        final MyWheelView time = (MyWheelView) view.findViewById(R.id.time);
        time.setOffset(1);
        time.setItems(sitTimeList);
        time.setSelection(timeIndex);

        RelativeLayout dialog_sure = (RelativeLayout) view.findViewById(R.id.dialog_sure);
        RelativeLayout dialog_cancle = (RelativeLayout) view.findViewById(R.id.dialog_cancle);

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ad.dismiss();

                // The wheel items are sitTimeList, so the selected index lines up with
                // getTimeFromIndex when setToDevice converts it.
                timeIndex = time.getSelectedIndex();
                target_time.setText(time.getSelectedItem());

                setToDevice();
            }
        });

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Enabled rows get dark text, active arrows and become clickable. Disabled rows get faint
        // text, disabled arrows and ignore taps, which also blocks the dialogs. The tips colour is
        // the same in both states.
        if (isChecked) {
            target_time_title.setTextColor(checkColor);
            start_time_title.setTextColor(checkColor);
            end_time_title.setTextColor(checkColor);
            target_time.setTextColor(checkColor);
            start_time.setTextColor(checkColor);
            end_time.setTextColor(checkColor);
            tips.setTextColor(color_tips);

            target_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);
            start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);
            end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);

            rl_target_time.setClickable(true);
            rl_start_time.setClickable(true);
            rl_end_time.setClickable(true);
        } else {
            target_time_title.setTextColor(unCheckColor);
            start_time_title.setTextColor(unCheckColor);
            end_time_title.setTextColor(unCheckColor);
            target_time.setTextColor(unCheckColor);
            start_time.setTextColor(unCheckColor);
            end_time.setTextColor(unCheckColor);
            tips.setTextColor(color_tips);

            target_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
            start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
            end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);

            rl_target_time.setClickable(false);
            rl_start_time.setClickable(false);
            rl_end_time.setClickable(false);
        }
        // Runs on every toggle and on the direct call from initData, sending the enabled flag
        // together with the current interval and times.
        setToDevice();
    }

    @Override
    public void onClick(View v) {
        // Rows only reach here while the switch is on, because the off state makes them
        // unclickable.
        switch (v.getId()) {

            case R.id.rl_target_time:
                showTimeDialogSit();
                break;
            case R.id.rl_start_time:
                showTimeDialog(true);
                break;
            case R.id.rl_end_time:
                showTimeDialog(false);
                break;
        }
    }

}
