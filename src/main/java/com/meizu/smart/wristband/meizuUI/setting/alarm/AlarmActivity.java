/*
 * Shows the wristband's alarms as a list, lets the user switch, add, edit or delete them, and
 * sends changes to the band over Bluetooth. Each alarm is one string in the static alarmsList with
 * five comma-separated fields: an index, two further fields, an eight-character flag field and a
 * time. The flag field holds seven weekday flags, indexed like Calendar.DAY_OF_WEEK minus one,
 * followed by an enabled flag. onCreate loads the list through getDatabaseAlarm, the adapter draws
 * each row through initAlarmUI, and edits go to AlarmEditActivity and come back in
 * onActivityResult. saveAlarm then stores the whole list and sends one alarm to the band, and an
 * old band core version opens a dialog that can lead into checkUpdate and gotoOTA.
 */
package com.meizu.smart.wristband.meizuUI.setting.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.Producter;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.widget.ListScrollView;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.GainEvent;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.VersionServer;
import com.meizu.smart.wristband.ota.suota.DeviceActivity;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelSettingManager;
import com.meizu.smart.wristband.utils.Gettime;
import com.meizu.smart.wristband.utils.NumberFormat;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AlarmActivity extends BaseActivity {
    /**
     * Static, so every instance of the screen shares it; after updateAlarmIndex, each entry's
     * position matches its index field.
     */
    protected static List<String> alarmsList = new ArrayList<>();
    /**
     * Raw array last read from the database by getDatabaseAlarm.
     */
    protected static String[] alarms_String;
    /**
     * Position of the alarm being edited: the clicked row, or alarmsList.size() for a new one;
     * onActivityResult uses it and then sets it to -1.
     */
    protected int operating_alarm = 0;
    private ListScrollView scrollView;
    private ListView alarm_listview;
    private AlarmListAdapter myListAdapter;
    private String[] array_week;
    private boolean isAddAlarm = false;
    private int open_color, close_color;
    private boolean firstIn;
    /**
     * Clock snapshot taken in initData during onCreate; every row's remaining-time text is
     * measured from this moment, not from when the row is drawn.
     */
    private int current_hour = 0;
    private int current_minute = 0;

    public AlarmActivity() {
    }

    /**
     * Normalizes and expires alarms in place. A bare HHmm time gets today's date prefixed, so
     * "0945" becomes today's yyyyMMdd followed by "0945". An enabled one-shot alarm, whose flags
     * read "00000001", is switched to "00000000" once its minute has come.
     */
    private void checkOnceTimeIsOutdate() {
        if (alarmsList.size() > 0) {
            for (int i = 0; i < alarmsList.size(); i++) {
                String oneAlarm = alarmsList.get(i);
                String[] temp_alarmList = oneAlarm.split(",");
                String time = temp_alarmList[4];
                //消除下 时间是整数的问题
                if (time.length() == 4) {
                    String datets = Gettime.getDATETS();//20120324
                    time = datets + time;//20120324 0945
                    oneAlarm = temp_alarmList[0] + "," + temp_alarmList[1] + "," + temp_alarmList[2] + "," + temp_alarmList[3] + "," + time;
                    alarmsList.set(i, oneAlarm);
                }

                //过了时间
                if (oneAlarm.contains("00000001")) {
                    // Formatting and then parsing the current time drops the seconds, so diff is 0
                    // during the alarm's own minute, and that minute already counts as passed.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                    String curDateStr = formatter.format(new Date());
                    Date cur = null, alarm = null;
                    long diff = 0;
                    try {
                        cur = formatter.parse(curDateStr);
                        alarm = formatter.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    diff = cur.getTime() - alarm.getTime();

                    if (diff >= 0) {
                        String pattern = "00000001";
                        String replacement = "00000000";
                        String strNew = oneAlarm.replace(pattern, replacement);
                        alarmsList.set(i, strNew);
                    }
                }

            }
        }
    }

    private void checkUpdate() {
        // Read once here; the later stages of the chain use these captured values rather than
        // fresh lookups.
        BtDev mainDevice = DBDeviceApi.getMainDevice(this);
        User user = DBUserApi.getLoginUser(this);

        // This emits only when an update is available; otherwise it shows the "latest version"
        // toast and ends. It then fetches version info, prepares OTA on the band, and opens the
        // DFU screen. retry(3) resubscribes from the start on an error, at most three times.
        Observable.just(true)
                .concatMap(new Func1<Boolean, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Boolean aBoolean) {
                        BtDev mainDev = DBDeviceApi.getMainDevice(AlarmActivity.this);
                        if (DBDeviceApi.checkUpdate(AlarmActivity.this, mainDev)) {
                            return Observable.just(1);
                        } else {
                            return Observable.just(0);
                        }
                    }
                }) // check update
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        if (integer == 1) {
                            return true;
                        } else {
                            ToastUtil.shortShow(AlarmActivity.this, AlarmActivity.this.getString(R.string.version_latest));
                            return false;
                        }
                    }
                })
                .filter(latest -> latest)
                .concatMap(aBoolean -> ModelSettingManager.fetchLatestVersion(AlarmActivity.this, user.getId(), null))
                .concatMap(latest -> BleServer.getBleInstance(this).prepareOTA(mainDevice))
                .doOnNext(prepared -> gotoOTA())
                .retry(3)
                .subscribe(new SubscriberErrorCatch());

    }

    /**
     * Opens AlarmEditActivity with request code 1, which onActivityResult matches. A new alarm
     * starts as the same disabled, no-weekday default that getDatabaseAlarm uses for empty slots,
     * numbered with the given index.
     */
    private void jumpToEditActivity(boolean isAdd, int index) {
        String alarm;
        //日程编号都从0开始 所以这里不用加1
        if (isAdd) {
            alarm = index + "," + "0,00,00000000,201612140800";
        } else {
            alarm = alarmsList.get(index);
        }

        Intent intent = new Intent(this, AlarmEditActivity.class);
        intent.putExtra("alarm", alarm);
        intent.putExtra("isAdd", isAdd);
        startActivityForResult(intent, 1);
    }

    private void calDateDiff(Date date1, Date date2) {
    }

    /**
     * With a main device whose core version parses below 143, the update dialog is shown; without
     * a main device nothing happens.
     */
    private void checkBandVersion(){
        BtDev mainDevice = DBDeviceApi.getMainDevice(this);

        if (mainDevice!=null) {
            int bandversion = Integer.parseInt(mainDevice.getCoreVersion());
            if (bandversion<143){
                showCheckDlg();
            }
        }
    }

    /**
     * Rebuilds alarmsList from the database. removeAll on itself empties the list first, which
     * matters because the static list outlives each activity instance and would otherwise collect
     * duplicates.
     */
    private void getDatabaseAlarm() {
        alarmsList.removeAll(alarmsList);
        alarms_String = DBUserApi.getAlarmString(this);

        if (alarms_String != null && alarms_String.length > 0 && !alarms_String[0].isEmpty()) {
            // The list always holds at least three alarms, indexed 0-2, and every stored one.
            // Missing slots get a disabled default with no weekdays.
            for (int i = 0; i < Math.max(3, alarms_String.length); i++) {
                if (i < alarms_String.length) {
                    alarmsList.add(alarms_String[i]);
                } else {
                    String alarm = i + "," + "0,00,00000000,201612140800";
                    alarmsList.add(alarm);
                }
            }
        } else {
            // Nothing is stored, or the first stored entry is empty, so three default alarms
            // numbered 0, 1 and 2 are used.
            for (int i = 0; i < 3; i++) {
                String alarm = i + "," + "0,00,00000000,201612140800";
                alarmsList.add(alarm);
            }
        }
        // Runs after filling, so stored and default alarms alike get date-prefixed times and have
        // expired one-shots switched off.
        checkOnceTimeIsOutdate();
    }

    // HH:MM -> Calendar , 0 -> sun
    private void getNextAlarmTime(String[] alarmData) {
        Calendar cal = Calendar.getInstance();
        String hour = alarmData[4].substring(0, 2);
        String minute = alarmData[4].substring(2, 4);
        int i_hour = Integer.parseInt(hour);
        int i_minute = Integer.parseInt(minute);

        cal.set(Calendar.HOUR_OF_DAY, i_hour);
        cal.set(Calendar.MINUTE, i_minute);

        int i_wday = cal.get(Calendar.DAY_OF_WEEK);
        char[] repeatFlags = alarmData[3].toCharArray();

        for (int i = i_wday; i < 7; i++) {
            if (repeatFlags[i] == '1') {
            }
        }
    }

    /**
     * Opens DeviceActivity with the firmware path that VersionServer returns for the main device's
     * product and "02". Without a MAC it passes the fixed name "B521" and an empty MAC. With a MAC
     * it goes on only for products accepted by Producter.isB52Set, and otherwise nothing happens.
     * A SQLException is logged and no screen opens.
     */
    private void gotoOTA() {
        BtDev mainDevice = DBDeviceApi.getMainDevice(this);

        if (mainDevice == null) {
            return;
        }
        if (mainDevice.getMac() == null) {
            try {
                GainEvent event = new VersionServer(this).getVersion(mainDevice.getProductor(), "02");

                Intent intent = new Intent(this, DeviceActivity.class);
                intent.putExtra("device_name", "B521");
                intent.putExtra("device_mac", "");
                intent.putExtra("filepath", event.getDatapath());
                startActivity(intent);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (Producter.isB52Set(mainDevice.getProductorname())) {
                try {
                    GainEvent event = new VersionServer(this).getVersion(mainDevice.getProductor(), "02");

                    Intent intent = new Intent(this, DeviceActivity.class);
                    intent.putExtra("device_name", DBDeviceApi.getMainDevice(this).getProductorname());
                    intent.putExtra("device_mac", DBDeviceApi.getMainDevice(this).getMac());
                    intent.putExtra("filepath", event.getDatapath());
                    startActivity(intent);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills one row: the HH:mm time, the text for how long until the alarm rings (prefixed with
     * days when it falls on a later weekday), and the repeat label. An exception in the time part
     * is only logged, and the remaining-time text keeps whatever was set before it.
     */
    private void initAlarmUI(String[] alarmData, TextView timeView, TextView dayView, TextView remainView) {
        int hourLate = 0;
        int minuteLate = 0;

        try {
            String time = alarmData[4];
            if (time.length() == 4) {
                String datets = Gettime.getDATETS();//20120324
                time = datets + time;//20120324 0945
            }
            String alarmHour = time.substring(8, 10);//不可超过23
            String alarmMinute = time.substring(10, 12);//不可超过59
            timeView.setText(alarmHour + ":" + alarmMinute);

            //计算差时
            int al_time = Integer.parseInt(alarmHour) * 60 + Integer.parseInt(alarmMinute);
            int cu_time = current_hour * 60 + current_minute;
            int curr_wday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int throughTime = 0;
            if (cu_time > al_time) {//日期往后推了
                throughTime = (1440 - cu_time + al_time);
                curr_wday++;
            } else {
                throughTime = al_time - cu_time;
            }
            if (throughTime >= 60) {
                hourLate = throughTime / 60;
                minuteLate = throughTime % 60;
                remainView.setText(hourLate + getString(R.string.hour) + minuteLate + getString(R.string.minute) + getString(R.string.later_alarm_string));
            } else {
                minuteLate = throughTime % 60;
                remainView.setText(minuteLate + getString(R.string.minute) + getString(R.string.later_alarm_string));
            }

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so curr_wday - 1 indexes the flags. Example:
            // on Monday (2) with only Wednesday (index 3) set, the loop finds j = 3 and
            // intervalDate is 3 - 1 = 2. After the wrap above, curr_wday can be 8, and then this
            // loop is skipped.
            int i_wday = -1;
            char[] repeatFlags = alarmData[3].toCharArray();
            for (int j = curr_wday - 1; j < 7; j++) {
                if (repeatFlags[j] == '1') {
                    i_wday = j;
                    break;
                }
            }

            int intervalDate = 0;
            if (i_wday != -1) {
                intervalDate = i_wday - (curr_wday - 1);
            }

            // No flag is set from today onward, so the search goes to earlier days and counts
            // through the end of the week. Example: on Friday (6) with only Monday (index 1) set,
            // the result is 1 + (7 - 5) = 3 days.
            if (i_wday == -1) {
                for (int j = 0; j < curr_wday - 1; j++) {
                    if (repeatFlags[j] == '1') {
                        i_wday = j;
                        break;
                    }
                }

                if (i_wday != -1) {
                    intervalDate = i_wday + (7 - (curr_wday - 1));
                }
            }
            // Zero means the alarm's day is today, or that no weekday is set (a one-shot alarm),
            // so no day prefix is added.
            if (intervalDate != 0) {
                remainView.setText(intervalDate + getString(R.string.day1) + remainView.getText().toString());
            }
        } catch (Exception e) {
            LogUtil.i("AlarmFragment1 164 e" + e);
        }



        // Builds the repeat label by joining the array_week names of the set flags with single
        // spaces.
        char[] repeatFlags = alarmData[3].toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (repeatFlags[i] == '1') {
                sb.append(array_week[i] + " ");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // Monday to Friday (indices 1-5) and all seven days are recognised by comparing with these
        // joined strings, so both must use the same single-space joining as sb.
        String working_time = array_week[1] + " " + array_week[2] + " " + array_week[3] + " " + array_week[4] + " " + array_week[5];
        String everyday_time = array_week[0] + " " + array_week[1] + " " + array_week[2] + " " + array_week[3] + " " + array_week[4] + " " + array_week[5] + " " + array_week[6];

        if (sb.toString().equals(working_time)) {
            dayView.setText(R.string.working_time);
        } else if (sb.toString().equals(everyday_time)) {
            dayView.setText(R.string.everyday_time);
        } else if (sb.toString().length() == 0) {
            dayView.setText(R.string.alarm_once_string);
        } else {
            dayView.setText(sb.toString());
        }


        // Character 7 is the enabled flag, and the remaining-time text is shown only for enabled
        // alarms; setTextCheck in getView applies the same rule.
        if ("1".equals(alarmData[3].substring(7))) {
            remainView.setVisibility(View.VISIBLE);
        } else {
            remainView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Time current_time = new Time();
        current_time.setToNow();
        current_hour = current_time.hour;
        current_minute = current_time.minute;
    }

    /**
     * array_week is loaded at the end of this method; rows read it when they are drawn.
     */
    private void initView() {
        scrollView = (ListScrollView) findViewById(R.id.sorllview);

        alarm_listview = (ListView) findViewById(R.id.alarm_listview);

        myListAdapter = new AlarmListAdapter();
        alarm_listview.setAdapter(myListAdapter);

        alarm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is kept so that onActivityResult knows which entry to
                // replace or remove.
                operating_alarm = position;
                jumpToEditActivity(false, operating_alarm);
            }
        });

        array_week = getResources().getStringArray(R.array.array_week);
    }

    private void setListener() {
        // The back button closes the screen, and onDestroy then uploads the settings.
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new alarm's index equals the current count, which keeps indices at 0..n-1;
                // once ten alarms exist, adding is refused with a toast.
                operating_alarm = alarmsList.size();
                //当超过10组就不可以再添加了
                if (operating_alarm == 10) {
                    Toast.makeText(AlarmActivity.this, R.string.alarm_ten_more, Toast.LENGTH_SHORT).show();
                    return;
                }
                jumpToEditActivity(true, operating_alarm);
            }
        });
    }

    /**
     * Enabled rows use the more opaque black (alpha E6) and disabled rows the fainter one (alpha
     * 4D); the remaining-time text is hidden when the alarm is off.
     */
    private void setTextCheck(TextView alarm_time, TextView alarm_time_day, TextView alarm_time_remain, boolean isChecked) {
        alarm_time.setTextColor(isChecked ? open_color : close_color);
        alarm_time_day.setTextColor(isChecked ? open_color : close_color);
        alarm_time_remain.setTextColor(isChecked ? open_color : close_color);

        int visibility = isChecked ? View.VISIBLE : View.GONE;
        alarm_time_remain.setVisibility(visibility);

    }

    /**
     * Reads alarmsList directly, and getCount follows its size, so notifyDataSetChanged after a
     * list change redraws every row.
     */
    private class AlarmListAdapter extends BaseAdapter {
        public AlarmListAdapter() {
        }

        @Override
        public int getCount() {
            return alarmsList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts with no checkbox listener.
            Holder holder = new Holder();
            convertView = View.inflate(AlarmActivity.this, R.layout.alarm_list_item, null);
            holder.alarm_time = (TextView) convertView.findViewById(R.id.alarm_time);
            holder.alarm_time_day = (TextView) convertView.findViewById(R.id.alarm_time_day);
            holder.alarm_time_remain = (TextView) convertView.findViewById(R.id.alarm_time_remain);
            holder.alarm_cb = (CheckBox) convertView.findViewById(R.id.alarm_cb);
            convertView.setTag(holder);
            if (alarmsList != null) {
                String oneAlarm = alarmsList.get(position);
                String[] alarmData = oneAlarm.split(",");
                initAlarmUI(alarmData, holder.alarm_time, holder.alarm_time_day, holder.alarm_time_remain);
                // setChecked runs before the listener below is attached, so showing the stored
                // state does not trigger saveAlarm.
                if ("1".equals(alarmData[3].substring(7))) {
                    holder.alarm_cb.setChecked(true);
                    setTextCheck(holder.alarm_time, holder.alarm_time_day, holder.alarm_time_remain, true);
                } else {
                    holder.alarm_cb.setChecked(false);
                    setTextCheck(holder.alarm_time, holder.alarm_time_day, holder.alarm_time_remain, false);
                }
                holder.alarm_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // the last flag of the repeat field marks the alarm as enabled
                        alarmData[3] = alarmData[3].substring(0, 7) + (isChecked ? "1" : "0");
                        // a one-shot alarm switched on again rings at its next time, today or
                        // else tomorrow, so that saveAlarm keeps it on
                        if (isChecked && alarmData[3].startsWith("0000000")) {
                            // The last four characters are HHmm whether the time is stored as HHmm
                            // alone or with a date in front.
                            String hhmm = alarmData[4].substring(alarmData[4].length() - 4);
                            Date day = new Date();
                            // Digit strings of the same width compare in time order. At 09:45 with
                            // an alarm at 0930, "0945" >= "0930" holds, so tomorrow's date is
                            // used.
                            if (new SimpleDateFormat("HHmm").format(day).compareTo(hhmm) >= 0) {
                                day = TimeUtil1.getDateForOffset(day, Calendar.DATE, 1);
                            }
                            alarmData[4] = SystemContant.timeFormat6.format(day) + hhmm;
                        }
                        // alarmData is the array split once when the row was drawn, so each later
                        // toggle builds on the changes made by earlier ones.
                        String newAlarm = alarmData[0] + "," + alarmData[1] + "," + alarmData[2] + "," + alarmData[3] + "," + alarmData[4];
                        alarmsList.set(position, newAlarm);
                        setTextCheck(holder.alarm_time, holder.alarm_time_day, holder.alarm_time_remain, isChecked);
                        // Stores the whole list and sends this row's alarm to the band; when no
                        // band is connected, nothing is stored.
                        saveAlarm(position);
                    }
                });

            }
            return convertView;
        }

        class Holder {
            TextView alarm_time;
            TextView alarm_time_day;
            TextView alarm_time_remain;
            CheckBox alarm_cb;
        }

    }

    /**
     * Read-and-clear: returns the flag and resets it, so a second call returns false until
     * setAddAlarmState sets it again.
     */
    public boolean isAddAlarm() {
        boolean isAddAlarm = this.isAddAlarm;
        this.isAddAlarm = false;
        return isAddAlarm;
    }

    public void setAddAlarmState(boolean isAddAlarm) {
        this.isAddAlarm = isAddAlarm;
    }

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_alarm_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes first so that the clock snapshot exists before any row is drawn; getDatabaseAlarm
        // fills alarmsList before initView attaches the adapter.
        initData();
        getDatabaseAlarm();

        open_color = Color.parseColor("#E6000000");
        close_color = Color.parseColor("#4D000000");

        initView();
        setListener();
        firstIn = true;
        // May open the firmware update dialog as soon as the screen appears.
        checkBandVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches jumpToEditActivity. Result 1 deletes the alarm and renumbers the
        // rest, 2 appends a new one, and 3 replaces the edited one; each stores the list and
        // pushes the alarm now at that place to the band.
        if (requestCode == 1) {
            if (resultCode == AlarmEditActivity.RESULT_CODE_REMOVE) {
                alarmsList.remove(operating_alarm);//不用更改闹钟设置
                updateAlarmIndex();
                // Example: with three alarms, deleting index 2 leaves two, and min(2, 1) = 1 is
                // sent. Deleting the only alarm sends index 0, which saveAlarm replaces with a
                // default.
                saveAlarm(Math.min(operating_alarm, Math.max(0, alarmsList.size() - 1)));
            } else if (resultCode == AlarmEditActivity.RESULT_CODE_ADD) {
                String add_alarm = data.getStringExtra("alarm");
                alarmsList.add(add_alarm);
                saveAlarm(alarmsList.size() - 1);
            } else if (resultCode == AlarmEditActivity.RESULT_CODE_UPDATE) {
                String current_alarm = data.getStringExtra("alarm");
                alarmsList.set(operating_alarm, current_alarm);//更改闹钟过的要重新设置字符
                saveAlarm(operating_alarm);
            }
            operating_alarm = -1;
            myListAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whatever the result of any edit; errors go to
        // SubscriberErrorCatch.
        ModelSettingManager.uploadSettings(this)
                .subscribe(new SubscriberErrorCatch());

        super.onDestroy();
    }

    /**
     * Writes every alarm to the database as one ';'-joined string, then sends only the alarm at
     * setNextIndex to the band as "index,flags,HHmm", with the flags passed through
     * NumberFormat.BToH. It returns before doing anything when no device is connected, so changes
     * then stay only in memory.
     */
    public void saveAlarm(int setNextIndex) {
        if (BleManager.instance(this).getConnectDevice() == null) {
            LogUtil.d("save alarm connect device is null.retrun ");
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < alarmsList.size(); i++) {
            String oneAlarm = alarmsList.get(i);
            String[] temp_alarmList = oneAlarm.split(",");
            String time = temp_alarmList[4];
            //过了时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            String curDateStr = formatter.format(new Date());
            Date cur = null, alarm = null;
            long diff = 0;
            try {
                cur = formatter.parse(curDateStr);
                alarm = formatter.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            diff = cur.getTime() - alarm.getTime();
            if (diff >= 0) {
                String pattern = "00000001";
                String replacement = "00000000";
                String strNew = oneAlarm.replace(pattern, replacement);
                alarmsList.set(i, strNew);
                oneAlarm = strNew;
            }


            if (i == 0) {
                sb.append(oneAlarm);
            } else {
                sb.append(";" + oneAlarm);
            }
        }
        LogUtil.d("saveAlarm sb = " + sb.toString());
        DBUserApi.saveAlarmString(this, sb.toString(), false);

        // 发送闹钟到band
        String total = sb.toString();
        // An empty list makes split return one empty element, which is replaced by a disabled
        // default for index 0, so setNextIndex 0 still finds an entry.
        String[] dayAlarms = total.split(";");

        if (total.length() == 0) {
            dayAlarms[0] = "0" + "," + "0" + "," + "00" + "," + "00000000" + "," + "0000";
        }

        String currentAlarm = dayAlarms[setNextIndex];
        String[] strings = currentAlarm.split(",");

        //消除下 时间是整数的问题
        String time = "0000";
        // A dated time keeps only its last four digits, so 201612140730 sends 0730; a missing time
        // field sends 0000.
        if (strings.length > 4) {
            time = strings[4];
            if (time.length() != 4) {
                time = time.substring(time.length() - 4, time.length());
            }
        }
        LogUtil.i("current sendAlarm = " + currentAlarm);


        LogUtil.i("send alarm date before = " + strings[3]);
        // A one-character result from BToH gets a leading zero, so the field sent is at least two
        // characters.
        String dateDec = NumberFormat.BToH(strings[3]);
        //周1-周日
        if (dateDec.length() < 2) {
            dateDec = "0" + dateDec;
        }
        String sendAlarm = strings[0] + "," + dateDec + "," + time;
        LogUtil.i("send alarm date after = " + dateDec);
        BleServer bleServer = BleServer.getBleInstance(this);
        if (bleServer != null) {
            bleServer.sendAlarmToBand(sendAlarm).subscribe(new SubscriberErrorCatch());
        }
    }

    /**
     * 闹钟重新排序
     */
    private void updateAlarmIndex() {
        // Replaces only the first character with the new position, so "2,0,00,..." at position 1
        // becomes "1,0,00,...". It depends on one-digit indices, which the ten-alarm limit in
        // setListener keeps.
        for (int i = 0; i < alarmsList.size(); i++) {
            String oneAlarm = alarmsList.get(i);
            String newAlarm = i + oneAlarm.substring(1, oneAlarm.length());
            alarmsList.set(i, newAlarm);
        }
    }

    /**
     * Asks the user to update the band firmware: OK runs checkUpdate, and return closes this alarm
     * screen.
     */
    private void showCheckDlg(){
        // 自定义布局 显示
        LayoutInflater factory = LayoutInflater.from(this);
        RelativeLayout view = (RelativeLayout) factory.inflate(R.layout.mz_layout_dialog_setting_tip, null);

        final AlertDialog dlgTip = new AlertDialog.Builder(this).create();
        TextView tip = (TextView) view.findViewById(R.id.tip);
        tip.setText(R.string.mz_alarm_update);
        TextView enter = (TextView) view.findViewById(R.id.enter);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setText(R.string.btn_return);
        enter.setText(R.string.sure_str);
        // The custom layout is put into the dialog's window after show(), replacing the default
        // content.
        dlgTip.show();

        Window window = dlgTip.getWindow();
        window.setContentView(view);
        // Touches outside the dialog do not dismiss it, so the user has to choose one of the two
        // buttons.
        dlgTip.setCanceledOnTouchOutside(false);

        RelativeLayout rl_ok = (RelativeLayout) view.findViewById(R.id.dlg_enter);
        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();

                dlgTip.dismiss();
            }
        });
        RelativeLayout rl_cancle = (RelativeLayout) view.findViewById(R.id.dlg_nomore);
        rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dlgTip.dismiss();
            }
        });

    }
}
