/*
 * Sends the band its heart rate setting for runs, either continuous or every given number of
 * seconds, and closes once the send emits a result.
 */
package com.meizu.smart.wristband.meizuUI.sport.widget;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.servers.BleServer;

import dolphin.tools.util.ToastUtil;

/**
 * The band's heart rate during a run: measured all the time (dynamic) or every so many seconds.
 * Saving sends the setting to the band.
 */
public class RunSettingActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_run_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox dynamic = (CheckBox) findViewById(R.id.cb_dynamic);
        EditText seconds = (EditText) findViewById(R.id.edt_seconds);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        RxView.clicks(findViewById(R.id.btn_save)).subscribe(aVoid -> {
            BleServer server = BleServer.getBleInstance(this);
            // Nothing is sent without a connected band; a toast says so and the screen stays open.
            if (server == null || !server.isConnected()) {
                ToastUtil.shortShow(this, getString(R.string.band_not_connected));
                return;
            }
            // Prefixing "0" turns an empty field into 0 and leaves digits unchanged: "15" parses
            // as 015, which is 15.
            server.setRunSetting(dynamic.isChecked(), Integer.parseInt("0" + seconds.getText()))
                    .doOnNext(sent -> finish())
                    .subscribe(new SubscriberErrorCatch<>());
        });
    }
}
