package com.meizu.smart.wristband.meizuUI.product521.hands_up;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.widget.CycleWheelView;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBUserApi;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 翻腕亮屏: 设置
 */
public class HandUpActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox checkBox_switch;
    private TextView start_time_title;
    private TextView end_time_title;
    private TextView start_time;
    private TextView end_time;
    private TextView level_title;
    private TextView level;
    /**
     * Text colour for the rows while the feature is on; unCheckColor is the lighter colour used
     * while it is off.
     */
    private int checkColor = Color.parseColor("#E6000000");
    private int unCheckColor = Color.parseColor("#4d000000");
    private RelativeLayout rl_start_time;
    private RelativeLayout rl_end_time;
    private RelativeLayout rl_handup_level;
    /**
     * Grey used only for the initial disabled look in initData; onCheckedChanged later replaces it
     * with checkColor or unCheckColor.
     */
    private int color_gray;
    /**
     * Wheel labels: index equals value, so hour index 8 is "8" and minute index 5 is "05", letting
     * wheel selections map straight to numbers.
     */
    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;
    /**
     * Two-digit strings such as "08" and "05", concatenated without a separator when building the
     * device string.
     */
    private String sitStartHour;
    private String sitStartMinute;
    private String sitStopHour;
    private String sitStopMinute;
    private ImageView iv_left;
    private ImageView iv_right;
    private LinearLayout ll_text;
    /**
     * Sensitivity sent to the device: 1 low, 4 middle, 7 high; 0 is sent instead when the switch
     * is off. Stays -1 until initData runs.
     */
    private int iLevel = -1;// 翻腕敏感度

    private void initData() {
        color_gray = getResources().getColor(R.color.switch_colse_text_gray);
        hourList = new ArrayList<String>();
        for (int i = 0; i <= 23; i++) {
            hourList.add(i + "");
        }

        minuteList = new ArrayList<String>();
        for (int i = 0; i <= 59; i++) {
            minuteList.add(String.format("%02d", i));
        }

        // Start from the disabled look; onCheckedChanged below then applies the real state.
        start_time_title.setTextColor(color_gray);
        end_time_title.setTextColor(color_gray);
        start_time.setTextColor(color_gray);
        end_time.setTextColor(color_gray);
        level_title.setTextColor(color_gray);
        level.setTextColor(color_gray);
        start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
        end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
        level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
        // initView already attached click listeners, which makes the rows clickable, so they are
        // disabled again here; this relies on initView running first.
        rl_start_time.setClickable(false);
        rl_end_time.setClickable(false);
        rl_handup_level.setClickable(false);

        // Expected form "level,HHMM,HHMM", e.g. "4,0800,2200" gives level 4 and times 08:00 to
        // 22:00; each time field needs at least four characters.
        String handupString = DBUserApi.getHandupString(this);
        LogUtil.i("初始化 handsUpString  = " + handupString);
        String[] temp = handupString.split(",");
        sitStartHour = temp[1].substring(0, 2);
        sitStartMinute = temp[1].substring(2, 4);
        sitStopHour = temp[2].substring(0, 2);
        sitStopMinute = temp[2].substring(2, 4);
        boolean isOpen = true;
        // Fallback level for codes with no branch below, including "0": the last saved level, or 4
        // if none was saved, so turning the switch back on restores it.
        iLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("iLevel", 4);
        // "0" means off; "1", "4" and "7" mean on at that level. Any other code leaves isOpen true
        // and keeps the saved level.
        if ("0".equals(temp[0])) {
            isOpen = false;
        } else if ("1".equals(temp[0])) {
            isOpen = true;
            iLevel = 1;
        } else if ("4".equals(temp[0])) {
            isOpen = true;
            iLevel = 4;
        } else if ("7".equals(temp[0])) {
            isOpen = true;
            iLevel = 7;
        }
        // Also writes the level back to preferences before labelling it.
        updateLevel();
        start_time.setText(sitStartHour + ":" + sitStartMinute);
        end_time.setText(sitStopHour + ":" + sitStopMinute);
        // Checked before the listener is attached, so setChecked does not fire it; the direct call
        // below applies colours and clickability and also sends the current settings to the device
        // once.
        checkBox_switch.setChecked(isOpen);
        onCheckedChanged(checkBox_switch, isOpen);
        checkBox_switch.setOnCheckedChangeListener(this);
    }

    private void initView() {
        // Must run before initData, which reads every view looked up here.
        checkBox_switch = (CheckBox) findViewById(R.id.checkbox);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        rl_handup_level = (RelativeLayout) findViewById(R.id.rl_handup_level);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        start_time_title = (TextView) findViewById(R.id.start_time_title);
        end_time_title = (TextView) findViewById(R.id.end_time_title);
        level_title = (TextView) findViewById(R.id.level_title);
        level = (TextView) findViewById(R.id.level);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_handup_level.setOnClickListener(this);
    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_hand_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        // Back button closes the screen; SubscriberErrorCatch receives any error from the click
        // stream.
        RxView.clicks(findViewById(R.id.btn_back)).doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        }).subscribe(new SubscriberErrorCatch());
    }

    /**
     * Builds e.g. "7,0800,2200" when on, or "0,0800,2200" when off, keeping the times so they
     * survive an off/on toggle. Nothing is sent if no BleServer instance is returned.
     */
    private void setToDevice() {
        String setToDevice;
        // 格式: 敏感度(0为关闭),开始时分,结束时分
        if (checkBox_switch.isChecked()) {
            setToDevice = iLevel + "," + sitStartHour + sitStartMinute + "," + sitStopHour + sitStopMinute;
        } else {
            setToDevice = "0" + "," + sitStartHour + sitStartMinute + "," + sitStopHour + sitStopMinute;
        }
        BleServer bleServer = BleServer.getBleInstance(this);
        if (bleServer != null) {
            bleServer.saveHandup(setToDevice).subscribe(new SubscriberErrorCatch());
        }
    }

    private void showLevelDlg() {
        RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mz_layout_dialog_handup_level, null);
        final AlertDialog dlgLevel = new AlertDialog.Builder(this).create();
        dlgLevel.setCanceledOnTouchOutside(false);
        CheckBox checkBox_low = (CheckBox) mLayout.findViewById(R.id.checkbox_low);
        CheckBox checkBox_middle = (CheckBox) mLayout.findViewById(R.id.checkbox_middle);
        CheckBox checkBox_high = (CheckBox) mLayout.findViewById(R.id.checkbox_high);
        // Pre-check the box for the current level before listeners are attached, so this does not
        // fire them. Unknown levels pre-check low.
        switch (iLevel) {
            case 1:
                checkBox_low.setChecked(true);
                break;
            case 4:
                checkBox_middle.setChecked(true);
                break;
            case 7:
                checkBox_high.setChecked(true);
                break;
            default:
                checkBox_low.setChecked(true);
                break;
        }
        // Layout is set on the window after show(), replacing the content the AlertDialog sets up
        // when it is first shown.
        dlgLevel.show();
        dlgLevel.getWindow().setContentView(mLayout);
        dlgLevel.setCanceledOnTouchOutside(false);

        // Each handler ignores isChecked, so any change to a box, including unchecking the one
        // already checked, selects its level, saves and shows it, sends it and closes the dialog.
        checkBox_low.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iLevel = 1;
                updateLevel();
                setToDevice();
                dlgLevel.dismiss();
            }
        });

        checkBox_middle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iLevel = 4;
                updateLevel();
                setToDevice();
                dlgLevel.dismiss();
            }
        });

        checkBox_high.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iLevel = 7;
                updateLevel();
                setToDevice();
                dlgLevel.dismiss();
            }
        });
    }


    /**
     * 选择时间
     */
    private void showTimeDialog(boolean isStart) {
        // A new dialog is built on every call, so each open starts from the current saved time.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View mLayout = inflater.inflate(R.layout.dialog_long_sit, null);
        dialog.getWindow().setContentView(mLayout);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) mLayout.findViewById(R.id.title_long_sit);
        final CycleWheelView sit_hours = (CycleWheelView) mLayout.findViewById(R.id.time);
        final CycleWheelView sit_mins = (CycleWheelView) mLayout.findViewById(R.id.sit_mins);
        TextView tvTip = (TextView) mLayout.findViewById(R.id.tvTip);
        sit_mins.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.VISIBLE);
        sit_hours.setLabels(hourList);
        // setWheelSize throws a checked exception; on failure the trace is printed and the wheel
        // keeps its previous size.
        try {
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
        if (isStart) {
            title.setText(R.string.RemaindStartTimeLabel);
            // Two-digit strings parse to the wheel index, e.g. "08" selects index 8, which is
            // label "8".
            sit_hours.setSelection(Integer.parseInt(sitStartHour));
            sit_mins.setSelection(Integer.parseInt(sitStartMinute));
        } else {
            title.setText(R.string.RemaindEndTimeLablel);
            sit_hours.setSelection(Integer.parseInt(sitStopHour));
            sit_mins.setSelection(Integer.parseInt(sitStopMinute));
        }


        RelativeLayout buttonSave = (RelativeLayout) mLayout.findViewById(R.id.dialog_sure);
        RelativeLayout buttonCancel = (RelativeLayout) mLayout.findViewById(R.id.dialog_cancle);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are indexes into hourList/minuteList, which equal the hour and minute
                // values.
                int sithour = sit_hours.getSelection();
                int sitmin = sit_mins.getSelection();
                if (isStart) {
                    // Pad to two digits, e.g. 7 gives "07" and 45 stays "45", keeping the HHMM
                    // fields four characters wide as initData expects.
                    sitStartHour = sithour < 10 ? "0" + sithour : sithour + "";
                    sitStartMinute = sitmin < 10 ? "0" + sitmin : sitmin + "";
                    start_time.setText(sitStartHour + ":" + sitStartMinute);
                } else {
                    sitStopHour = sithour < 10 ? "0" + sithour : sithour + "";
                    sitStopMinute = sitmin < 10 ? "0" + sitmin : sitmin + "";
                    end_time.setText(sitStopHour + ":" + sitStopMinute);
                }
                // Every save sends the full setting string, not just the changed time.
                setToDevice();
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the fields and the device untouched.
                dialog.dismiss();
            }
        });
    }

    /**
     * Saves the level with commit(), which writes synchronously, so the fallback in initData sees
     * it next time. Any level other than 1, 4 or 7 is labelled as middle.
     */
    private void updateLevel() {
        SharedPreferences prefHandupLevel = PreferenceManager.getDefaultSharedPreferences(this);
        prefHandupLevel.edit().putInt("iLevel", iLevel).commit();
        switch (iLevel) {
            case 1:
                level.setText(R.string.mz_low);
                break;
            case 4:
                level.setText(R.string.middle);
                break;
            case 7:
                level.setText(R.string.mz_high);
                break;
            default:
                level.setText(R.string.middle);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Enable and darken the three rows when on, or disable and lighten them when off; only
        // enabled rows open the dialogs through onClick.
        if (isChecked) {
            start_time_title.setTextColor(checkColor);
            end_time_title.setTextColor(checkColor);
            start_time.setTextColor(checkColor);
            end_time.setTextColor(checkColor);
            level.setTextColor(checkColor);
            level_title.setTextColor(checkColor);
            start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);
            end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);
            level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.info_arrow, 0);
            rl_start_time.setClickable(true);
            rl_end_time.setClickable(true);
            rl_handup_level.setClickable(true);
        } else {
            start_time_title.setTextColor(unCheckColor);
            end_time_title.setTextColor(unCheckColor);
            start_time.setTextColor(unCheckColor);
            end_time.setTextColor(unCheckColor);
            level.setTextColor(unCheckColor);
            level_title.setTextColor(unCheckColor);
            start_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
            end_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
            level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_disable, 0);
            rl_start_time.setClickable(false);
            rl_end_time.setClickable(false);
            rl_handup_level.setClickable(false);
        }
        // Runs on every toggle and once from initData, so opening this screen always pushes the
        // current settings to the device.
        setToDevice();

    }

    @Override
    public void onClick(View v) {
        // Level row opens the sensitivity dialog; the time rows open the shared time dialog in
        // start or end mode.
        switch (v.getId()) {
            case R.id.rl_handup_level:
                showLevelDlg();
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
