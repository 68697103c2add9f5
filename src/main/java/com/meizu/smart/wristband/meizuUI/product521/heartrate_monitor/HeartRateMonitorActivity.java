/*
 * Offers two mutually exclusive heart-rate monitoring modes, auto and manual, as a pair of
 * checkboxes that behave like radio buttons. The pair is seeded from the stored string, and the
 * device is sent "1" for auto or "0" for manual whenever the user switches. onCreate runs
 * initView, initData and setListener in that order, so the view fields exist before initData reads
 * and styles them. Each box is disabled while checked, so the user can only change mode by ticking
 * the other box.
 */
package com.meizu.smart.wristband.meizuUI.product521.heartrate_monitor;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBUserApi;

import dolphin.tools.util.LogUtil;

public class HeartRateMonitorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox  checkBox_auto;
    private CheckBox checkBox_manual;

    private void initData() {

        // Auto is the default when the stored value is neither "1" nor "0", for example null; the
        // manual box then keeps its layout state.
        checkBox_auto.setChecked(true);
        checkBox_auto.setEnabled(false);

        String hrMonitorString = DBUserApi.getHeartRateMonitoringString(this);

        LogUtil.i("初始化 hrMonitorString  = " + hrMonitorString);
        if ("1".equals(hrMonitorString)) {
            checkBox_auto.setChecked(true);
            checkBox_auto.setEnabled(false);
            checkBox_manual.setChecked(false);
            checkBox_manual.setEnabled(true);
        } else if ("0".equals(hrMonitorString)) {
            checkBox_auto.setChecked(false);
            checkBox_auto.setEnabled(true);
            checkBox_manual.setChecked(true);
            checkBox_manual.setEnabled(false);
        }
        // Listeners are attached only after seeding, so the setChecked calls above never trigger
        // setToDevice.
        checkBox_auto.setOnCheckedChangeListener(this);
        checkBox_manual.setOnCheckedChangeListener(this);
    }

    private void initView() {
        checkBox_auto = (CheckBox) findViewById(R.id.checkbox_auto);
        checkBox_manual = (CheckBox) findViewById(R.id.checkbox_manual);
    }

    private void setListener() {

        RxView.clicks(findViewById(R.id.btn_back)).doOnNext(aVoid -> finish())
                .subscribe(new SubscriberErrorCatch());
    }

    private void setToDevice() {

        String hrMonitor;

        // The value is derived from the auto box alone: checked gives "1", anything else gives
        // "0".
        if (checkBox_auto.isChecked()) {
            hrMonitor = "1";
        } else {
            hrMonitor = "0";
        }

        BleServer bleInstance = BleServer.getBleInstance(this);
        // When no BLE instance is available, nothing is sent and the change stays only on screen.
        if (bleInstance != null) {
            bleInstance.saveHrMonitor(hrMonitor).subscribe(new SubscriberErrorCatch());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }


    @Override
    public void setView() {
        setContentView(R.layout.activity_heart_rate_monitor);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.checkbox_auto:

                // Only the transition to checked acts. The setChecked(false) on the other box
                // re-enters this method with isChecked false, which does nothing, so setToDevice
                // runs once per switch.
                if (isChecked) {
                    //实时检测
                    checkBox_manual.setChecked(false);
                    checkBox_manual.setEnabled(true);
                    checkBox_auto.setEnabled(false);

                    setToDevice();

                }

                break;
            case R.id.checkbox_manual:

                if (isChecked) {
                    //手动检测
                    checkBox_auto.setChecked(false);
                    checkBox_auto.setEnabled(true);
                    checkBox_manual.setEnabled(false);

                    setToDevice();

                }

                break;
        }
    }
}
