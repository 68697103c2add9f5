/*
 * Edits one alarm held as a comma-separated string: initData reads it from the launching intent,
 * initAlarmUI fills the hour and minute wheels and picks a repeat mode from its week field, and
 * the save button rebuilds the string and returns it as the activity result. The four repeat
 * checkboxes act as one radio group through onCheckedChanged and boxCheckChange. These also
 * rewrite the shared seven-day array array_check, where index 0 is Sunday and 6 is Saturday. The
 * custom-days dialog edits that same array, and getWeekString turns it into the 0/1 day flags that
 * updateAlarmString writes. Each wheel change recomputes the countdown text through setTimeRemind.
 */
package com.meizu.smart.wristband.meizuUI.setting.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.widget.CycleWheelView;
import com.meizu.smart.wristband.meizuUI.widget.CycleWheelView.CycleWheelViewException;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 新建、编辑闹钟
 */
public class AlarmEditActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Repeat-mode indices returned by getCheckNumberHint and consumed by setCheck; boxCheckChange
	 * and check_number use a separate 1–4 numbering for the same four modes.
	 */
	private static final int ONLY_ONCE = 0;
	private static final int WORK_DAYS = 1;
	private static final int EVERY_DAY = 2;
	private static final int CUSTOM = 3;
	/** 记录是否是新添加的闹钟 */
	private boolean bAddAlarm = true;
	/**
	 * Raw alarm string from the intent. It is split by comma in initAlarmUI and again in
	 * updateAlarmString, which parses field 0 as the status, so it must be present and non-null.
	 */
	private String strAlarm;

	private TextView save_alarm;
	private CycleWheelView wheel_hour, wheel_mins;
	private TextView time_remain;

	/**
	 * Zero-padded labels "00"–"23" and "00"–"59"; the wheel listeners turn the selected label back
	 * into a number with Integer.parseInt, so the labels must stay numeric.
	 */
	private ArrayList<String> HOUR_STRING = new ArrayList<String>();
	private ArrayList<String> MINUTES_STRING = new ArrayList<String>();
	private CheckBox alram_checkbox_once, alram_checkbox_work_days, alram_checkbox_everyday,
	        alram_checkbox_cus;
	private RelativeLayout alram_ly_once, alram_ly_work_days, alram_ly_everyday, alram_ly_cus, alram_ly_delete;
	private ImageView ib_back;

	/**
	 * Last selected hour and minute; they stay 0 unless a wheel listener reports a selection or
	 * initAlarmUI loads a time from the alarm string.
	 */
	private int wheelView_hour;
	private int wheelView_minutes;

	private String alarmHour;
	private String alarmMinute;

	/** 星期名称 **/
	private String[] array_week;

	CheckBox radio_mon, radio_tue, radio_wen, radio_thu, radio_fra, radio_sat, radio_sun;

	/**
	 * Filled in Sunday-first order each time the custom dialog opens, so index i lines up with
	 * array_check[i].
	 */
	CheckBox[] radioArray = new CheckBox[7];
	/**
	 * Result codes for the caller: remove comes from the delete row, and add or update from
	 * updateAlarmString, depending on the isAdd extra.
	 */
	public static final int RESULT_CODE_REMOVE = 1;
	public static final int RESULT_CODE_ADD = 2;
	public static final int RESULT_CODE_UPDATE = 3;

	@Override
	public void setView() {
		setContentView(R.layout.activity_alarm_2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because it finds the views and wheels that initData and
		// initAlarmUI then configure.
		initView();
		initData();
	}

	private void initView() {
		wheel_mins = (CycleWheelView) findViewById(R.id.wheel_mins);
		wheel_hour = (CycleWheelView) findViewById(R.id.wheel_hour);

		wheel_hour.setOnWheelItemSelectedListener(hourOnWheelViewListener);
		wheel_mins.setOnWheelItemSelectedListener(minuteOnWheelViewListener);

		alram_ly_once = (RelativeLayout) findViewById(R.id.alram_ly_once);
		alram_ly_work_days = (RelativeLayout) findViewById(R.id.alram_ly_work_days);
		alram_ly_everyday = (RelativeLayout) findViewById(R.id.alram_ly_everyday);
		alram_ly_cus = (RelativeLayout) findViewById(R.id.alram_ly_cus);
		alram_ly_delete = (RelativeLayout) findViewById(R.id.alram_ly_delete);

		alram_ly_once.setOnClickListener(this);
		alram_ly_work_days.setOnClickListener(this);
		alram_ly_everyday.setOnClickListener(this);
		alram_ly_cus.setOnClickListener(this);
		alram_ly_delete.setOnClickListener(this);

		time_remain = (TextView) findViewById(R.id.time_remain);

		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		save_alarm = (TextView) findViewById(R.id.save_alarm);
		save_alarm.setOnClickListener(this);

		alram_checkbox_once = (CheckBox) findViewById(R.id.alram_checkbox_once);
		alram_checkbox_work_days = (CheckBox) findViewById(R.id.alram_checkbox_work_days);
		alram_checkbox_everyday = (CheckBox) findViewById(R.id.alram_checkbox_everyday);
		alram_checkbox_cus = (CheckBox) findViewById(R.id.alram_checkbox_cus);

		alram_checkbox_once.setOnCheckedChangeListener(this);
		alram_checkbox_work_days.setOnCheckedChangeListener(this);
		alram_checkbox_everyday.setOnCheckedChangeListener(this);
		alram_checkbox_cus.setOnCheckedChangeListener(this);

		// Because check_number starts at 2, this fires boxCheckChange(1), which clears array_check
		// and sets check_number to 1 before initAlarmUI applies the alarm's own mode.
		alram_checkbox_once.setChecked(true);

		array_week = getResources().getStringArray(R.array.array_week);
	}

	private void initData() {
		strAlarm = getIntent().getStringExtra("alarm");
		// A missing isAdd extra is treated as a new alarm.
		bAddAlarm = getIntent().getBooleanExtra("isAdd", true);

		if (bAddAlarm)
			alram_ly_delete.setVisibility(View.INVISIBLE);
		else
			alram_ly_delete.setVisibility(View.VISIBLE);
		alram_ly_delete.setVisibility(View.INVISIBLE);

		initAlarmUI(strAlarm);
	}

	private CycleWheelView.WheelItemSelectedListener hourOnWheelViewListener = new CycleWheelView.WheelItemSelectedListener() {
		@Override
		public void onItemSelected(int position, String label) {
			// The label is a zero-padded number such as "07", which parses to 7.
			wheelView_hour = Integer.parseInt(label);
			setTimeRemind(wheelView_hour, wheelView_minutes);
		}
	};

	private CycleWheelView.WheelItemSelectedListener minuteOnWheelViewListener = new CycleWheelView.WheelItemSelectedListener() {
		@Override
		public void onItemSelected(int position, String label) {
			wheelView_minutes = Integer.parseInt(label);
			setTimeRemind(wheelView_hour, wheelView_minutes);
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box maps to boxCheckChange's 1–4 numbering. isChecked is not consulted, so
		// unchecking a box also lands here and is filtered by the check_number guard.
		int viewId = buttonView.getId();
		switch (viewId) {
			case R.id.alram_checkbox_once :// 只响一次
			{
				boxCheckChange(1);
			}
				break;
			case R.id.alram_checkbox_work_days :// 工作日
			{
				boxCheckChange(2);
			}
				break;
			case R.id.alram_checkbox_everyday :// 每天
			{
				boxCheckChange(3);
			}
				break;
			case R.id.alram_checkbox_cus :// 自定义
			{
				boxCheckChange(4);
			}
				break;
		}
	}

	/** 每周哪天是否自动开启 */
	boolean[] array_check = new boolean[7];

	/**
	 * Makes the four repeat boxes mutually exclusive and presets array_check for the chosen mode.
	 * check_number is updated only at the end, so the nested onCheckedChanged caused by unchecking
	 * the previously selected box still sees the old number and returns. Example: with once
	 * selected (check_number 1), choosing work days calls boxCheckChange(2). Unchecking once
	 * re-enters with id 1, which equals check_number, so that call returns. Then check_number
	 * becomes 2.
	 */
	private void boxCheckChange(int id) {
		if (id == check_number) {
			return;
		}

		switch (id) {
			case 1 :// 只一生效的时候
			{
				if (alram_checkbox_work_days.isChecked()) {
					alram_checkbox_work_days.setChecked(false);
				}
				if (alram_checkbox_everyday.isChecked()) {
					alram_checkbox_everyday.setChecked(false);
				}
				if (alram_checkbox_cus.isChecked()) {
					alram_checkbox_cus.setChecked(false);
				}
				for (int i = 0; i < array_check.length; i++) {
					array_check[i] = false;
				}
			}
				break;
			case 2 :// 工作日
			{
				if (alram_checkbox_once.isChecked()) {
					alram_checkbox_once.setChecked(false);
				}
				if (alram_checkbox_everyday.isChecked()) {
					alram_checkbox_everyday.setChecked(false);
				}
				if (alram_checkbox_cus.isChecked()) {
					alram_checkbox_cus.setChecked(false);
				}
				// Work days are indices 1–5 (Monday–Friday); 0 (Sunday) and 6 (Saturday) are
				// cleared.
				for (int i = 0; i < array_check.length; i++) {
					if (i == 0 || i == 6) {
						array_check[i] = false;
					}
					else {
						array_check[i] = true;
					}
				}
			}
				break;
			case 3 :// 每天
			{
				if (alram_checkbox_once.isChecked()) {
					alram_checkbox_once.setChecked(false);
				}
				if (alram_checkbox_work_days.isChecked()) {
					alram_checkbox_work_days.setChecked(false);
				}
				if (alram_checkbox_cus.isChecked()) {
					alram_checkbox_cus.setChecked(false);
				}
				for (int i = 0; i < array_check.length; i++) {
					array_check[i] = true;
				}
			}
				break;
			case 4 :// 自定义
			{
				// Custom leaves array_check unchanged, so the previously chosen days become the
				// custom dialog's starting state.
				if (alram_checkbox_once.isChecked()) {
					alram_checkbox_once.setChecked(false);
				}
				if (alram_checkbox_work_days.isChecked()) {
					alram_checkbox_work_days.setChecked(false);
				}
				if (alram_checkbox_everyday.isChecked()) {
					alram_checkbox_everyday.setChecked(false);
				}
			}
				break;
			default :
				return;
		}

		check_number = id;
	}

	private void initAlarmUI(String strAlarm) {
		String[] values = strAlarm.split(",");

		// One loop of 60 builds both lists; the hour list stops at 23.
		for (int i = 0; i < 60; i++) {
			// 小时
			if (i < 24) {
				if (i < 10) {
					HOUR_STRING.add("0" + i);
				}
				else {
					HOUR_STRING.add("" + i);
				}
			}
			// 分钟
			if (i < 10) {
				MINUTES_STRING.add("0" + i);
			}
			else {
				MINUTES_STRING.add(i + "");
			}
		}

		wheel_hour.setLabels(HOUR_STRING);
		try {
			wheel_hour.setWheelSize(3);
		}
		catch (CycleWheelViewException e) {
			e.printStackTrace();
		}
		wheel_mins.setLabels(MINUTES_STRING);
		try {
			wheel_mins.setWheelSize(3);
		}
		catch (CycleWheelViewException e) {
			e.printStackTrace();
		}
		wheel_hour.setCycleEnable(true);
		wheel_hour.setAlphaGradual(0.6f);
		wheel_hour.setDivider(Color.parseColor("#5ED1DC"), 2);
		wheel_hour.setSolid(Color.WHITE, Color.WHITE);// 设置圆环背景色以及选中item背景色
		wheel_hour.setLabelColor(Color.BLACK);
		wheel_hour.setLabelSelectColor(Color.parseColor("#5ED1DC"));

		wheel_mins.setCycleEnable(true);
		wheel_mins.setAlphaGradual(0.6f);
		wheel_mins.setDivider(Color.parseColor("#5ED1DC"), 2);
		wheel_mins.setSolid(Color.WHITE, Color.WHITE);// 设置圆环背景色以及选中item背景色
		wheel_mins.setLabelColor(Color.BLACK);
		wheel_mins.setLabelSelectColor(Color.parseColor("#5ED1DC"));
		// A string with fewer than five fields leaves the wheels at their defaults, the countdown
		// text unset and the repeat mode at only once.
		if (values.length < 5) {
			return;
		}
		// Field 4 is the formatted date followed by HHMM, as written by updateAlarmString;
		// characters 8–9 are read as the hour and 10–11 as the minute.
		alarmHour = values[4].substring(8, 10);
		alarmMinute = values[4].substring(10, 12);
		int hour = Integer.parseInt(alarmHour);
		int minute = Integer.parseInt(alarmMinute);

		wheel_hour.setSelection(hour);
		wheel_mins.setSelection(minute);
		wheelView_hour = hour;
		wheelView_minutes = minute;
		setTimeRemind(wheelView_hour, wheelView_minutes);

		// Field 3 holds the day flags. setCheck then checks the matching box, which runs
		// boxCheckChange and rewrites array_check the same way for the three preset modes.
		int hint = getCheckNumberHint(values[3]);
		setCheck(hint);
	}

	/*** 判断选中哪个checkbox
	 * 1 ：代表只提醒一次
	 * 2： 代表工作日
	 * 3： 代表每天
	 * 4： 代表自定义
	 */
	private int check_number = 2;

	/**
	 * Loads the first seven characters of the week field into array_check and classifies them.
	 * Later tests override earlier ones, so the default CUSTOM holds only if none match. Examples:
	 * "0000000" gives ONLY_ONCE, "0111110" gives WORK_DAYS, "1111111" gives EVERY_DAY, and
	 * "0111111" stays CUSTOM.
	 */
	private int getCheckNumberHint(String week) {
		int result = CUSTOM;
		char[] c = week.toCharArray();

		for (int i = 0; i < 7; i++) {
			if (c[i] == '1') {
				array_check[i] = true;
			}
			else {
				array_check[i] = false;
			}
		}

		// check if is only once
		boolean onlyOnce = true;
		// Only the first seven characters can clear onlyOnce; the eighth is read but not tested.
		for (int i = 0; i < 7 + 1; i++) {
			char cc = c[i];
			if (i < 7) {
				if (cc == '1') {
					onlyOnce = false;
				}
			}
		}

		if (onlyOnce) {
			result = ONLY_ONCE;
		}

		// check if is work day
		boolean bWorkday = true;
		for (int i = 1; i < 6; i++) {
			if (c[i] == '0') {
				bWorkday = false;
			}
		}
		// A set Sunday (0) or Saturday (6) rules out work days even when Monday–Friday are all
		// set.
		if (c[0] == '1' || c[6] == '1') {
			bWorkday = false;
		}
		if (bWorkday) {
			result = WORK_DAYS;
		}

		// check if is everyday
		boolean bEveryday = true;
		for (int i = 0; i < 7; i++) {
			if (c[i] == '0') {
				bEveryday = false;
			}
		}

		if (bEveryday) {
			result = EVERY_DAY;
		}

		return result;
	}

	/**
	 * Checking a box that is already checked fires no change event, so the once box preset in
	 * initView stays as it is when the hint is ONLY_ONCE.
	 */
	private void setCheck(int index) {
		switch (index) {
			case ONLY_ONCE :
				alram_checkbox_once.setChecked(true);
				break;
			case WORK_DAYS :
				alram_checkbox_work_days.setChecked(true);
				break;
			case EVERY_DAY :
				alram_checkbox_everyday.setChecked(true);
				break;
			case CUSTOM :
				alram_checkbox_cus.setChecked(true);
				break;
		}
	}

	/**
	 * Shows the time until the next occurrence of hour:minute after now, wrapping past midnight.
	 * Example: now 22:30 (1350 minutes) and alarm 07:15 (435) give 1440 − 1350 + 435 = 525, shown
	 * as 8 hours 45 minutes. An alarm equal to now gives 0 minutes.
	 */
	private void setTimeRemind(int hour, int minute) {
		Time time = new Time();
		time.setToNow();
		int minutes = 60 * hour + minute;
		int currentMinute = 60 * time.hour + time.minute;
		int result;
		if (currentMinute > minutes) {
			result = 60 * 24 - currentMinute + minutes;
		}
		else {
			result = minutes - currentMinute;
		}

		// From 60 minutes on, hours and minutes are shown.
		if (result >= 60) {
			time_remain.setText(result / 60 + getString(R.string.hour) + result % 60
			        + getString(R.string.minute) + getString(R.string.later_alarm_string));
		}
		else {
			time_remain.setText(result % 60 + getString(R.string.minute)
			        + getString(R.string.later_alarm_string));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.ib_back :
				finish();
				break;
			case R.id.save_alarm :
				// The result is set before finish so the caller receives it.
				updateAlarmString();
				finish();
				break;
			case R.id.alram_ly_once :
				alram_checkbox_once.setChecked(true);
				break;
			case R.id.alram_ly_work_days :
				alram_checkbox_work_days.setChecked(true);
				break;
			case R.id.alram_ly_everyday :
				alram_checkbox_everyday.setChecked(true);
				break;
			case R.id.alram_ly_cus :
				// Checking the custom box first runs boxCheckChange(4), which keeps the previous
				// array_check, so the dialog opens with those days ticked.
				alram_checkbox_cus.setChecked(true);
				showMultDialog();
				break;
			case R.id.alram_ly_delete :
				setResult(RESULT_CODE_REMOVE);
				finish();
				break;
		}
	}

	private void showMultDialog() {
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		if (ad.isShowing()) {
			return;
		}
		ad.show();
		LayoutInflater inflater = LayoutInflater.from(AlarmEditActivity.this);
		View dialogView = inflater.inflate(R.layout.dialog_selec_week, null);

		ad.getWindow().setContentView(dialogView);
		ad.setCanceledOnTouchOutside(false);

		radio_mon = (CheckBox) dialogView.findViewById(R.id.radio_mon);
		radio_tue = (CheckBox) dialogView.findViewById(R.id.radio_tue);
		radio_wen = (CheckBox) dialogView.findViewById(R.id.radio_wen);
		radio_thu = (CheckBox) dialogView.findViewById(R.id.radio_thu);
		radio_fra = (CheckBox) dialogView.findViewById(R.id.radio_fra);
		radio_sat = (CheckBox) dialogView.findViewById(R.id.radio_sat);
		radio_sun = (CheckBox) dialogView.findViewById(R.id.radio_sun);

		// Sunday-first order must match array_check and getWeekString, or the wrong days are saved.
		radioArray[0] = radio_sun;
		radioArray[1] = radio_mon;
		radioArray[2] = radio_tue;
		radioArray[3] = radio_wen;
		radioArray[4] = radio_thu;
		radioArray[5] = radio_fra;
		radioArray[6] = radio_sat;

		// Preload each day box from array_check so the dialog shows the current selection.
		for (int i = 0; i < radioArray.length; i++) {
			radioArray[i].setChecked(array_check[i]);
		}

		RelativeLayout sure = (RelativeLayout) dialogView.findViewById(R.id.dialog_sure);
		RelativeLayout cancel = (RelativeLayout) dialogView.findViewById(R.id.dialog_cancle);

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				String day_string = "";
				// Confirming copies every box into array_check, while cancel leaves it untouched;
				// the custom checkbox stays checked either way. Confirming all seven days saves
				// "1111111", which getCheckNumberHint reports as every day the next time the alarm
				// is opened.
				for (int i = 0; i < radioArray.length; i++) {
					if (radioArray[i].isChecked()) {
						array_check[i] = true;
						if (day_string.equals("")) {
							day_string = radioArray[i].getText().toString();
						}
						else {
							day_string = day_string + "." + radioArray[i].getText().toString();
						}
					}
					else {
						array_check[i] = false;
					}
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	/** 更新闹钟字符串 **/
	private void updateAlarmString() {
		String hour;
		String minute;

		// Pads to two digits so the HHMM suffix keeps the fixed positions that initAlarmUI reads
		// back.
		if (wheelView_hour > 9) {
			hour = wheelView_hour + "";
		}
		else {
			hour = "0" + wheelView_hour;
		}

		if (wheelView_minutes > 9) {
			minute = wheelView_minutes + "";
		}
		else {
			minute = "0" + wheelView_minutes;
		}

		Time time = new Time();
		time.setToNow();
		int currentHour = time.hour;
		int currentMinute = time.minute;
		int selectHour = wheelView_hour;
		int selectMinute = wheelView_minutes;

		String newAlarmTime;
		// 如果选择时间为当前时间前，
		Date now = new Date();
		newAlarmTime = SystemContant.timeFormat6.format(now);
		// A time at or before now counts as passed. A one-time alarm, with no repeat days, then
		// gets tomorrow's date. Example: at 08:00 a one-time alarm for 07:30 gets tomorrow's date,
		// while a repeating one keeps today's.
		if (currentHour * 60 + currentMinute >= selectHour * 60 + selectMinute) {
			// 并且提醒类型为单日提醒，则下一次提醒时间取明天
			if (getWeekString().equals("0000000")) {
				now = TimeUtil1.getDateForOffset(now, Calendar.DATE, 1);
				newAlarmTime = SystemContant.timeFormat6.format(now);
			}
		}

		String previousString = strAlarm;
		String[] values = previousString.split(",");

		// 返回用户原有的开关，不修改状态
		int previousStatus = Integer.parseInt(values[0]);

		// Layout: status, 0, "00", seven day flags plus a trailing 1, then the date followed by
		// HHMM. Example: status 1 with Monday–Friday at 07:30 gives 1,0,00,01111101, then the date
		// and 0730.
		String result = "" + previousStatus + "," + 0 + "," + "00" + "," + getWeekString() + 1 + ","
		        + newAlarmTime + hour + minute;
		LogUtil.i("edit alarm = " + result);
		// 返回结果
		Intent data = new Intent();
		data.putExtra("alarm", result);

		if (bAddAlarm) {
			setResult(RESULT_CODE_ADD, data);
		}
		else {
			setResult(RESULT_CODE_UPDATE, data);
		}
	}

	/**
	 * Index 0 is Sunday. An all-false array gives "0000000", which updateAlarmString treats as a
	 * one-time alarm.
	 */
	private String getWeekString() {
		String result = "";
		for (int i = 0; i < array_check.length; i++) {
			result += array_check[i] ? "1" : "0";
		}
		return result;
	}

}
