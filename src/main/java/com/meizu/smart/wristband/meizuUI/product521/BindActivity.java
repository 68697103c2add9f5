/*
 * Runs the band binding as one Rx chain: scan, take the first supported device, bond with it by
 * MAC, store it, read its firmware version, report the MAC to the server, then leave the screen.
 * An error along the chain shows the not-found text and a retry button, which starts the whole
 * chain again.
 */
package com.meizu.smart.wristband.meizuUI.product521;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.bluetooth.BleDevice;
import com.meizu.smart.wristband.constant.Producter;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.ModelSettingManager;

import rx.Observable;

/**
 * Binds a band: finds the nearest one that advertises, connects, bonds (AT+BOND), keeps it as
 * the main device with its firmware version and tells the server its MAC. Then it goes back where the user came from
 * (FROM_WHERE 1, the main screen's step tab) or on to the main screen.
 */
public class BindActivity extends BaseActivity {

    /** Int extra: 1 when the bind was started from the main screen. */
    public static final String FROM_WHERE = "from_where";
    /**
     * Used both as the scan timeout and the bond timeout, in milliseconds.
     */
    private static final long SCAN_TIMEOUT = 10000;
    private static final String[] PRODUCTS = {Producter.B52, Producter.B10};

    private TextView state;
    private View retry;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_bind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = (TextView) findViewById(R.id.tv_bind_state);
        retry = findViewById(R.id.btn_retry);
        // Retry reruns bind from the start, with a new scan.
        RxView.clicks(retry).subscribe(aVoid -> bind());
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        bind();
    }

    private void bind() {
        retry.setVisibility(View.GONE);
        state.setText(R.string.bind_searching);
        Observable<BleDevice> found = BleManager.instance(this).scanForSupportDevice(SCAN_TIMEOUT, PRODUCTS, null, false);
        // A null observable is treated as a failure right away.
        if (found == null) {
            failed();
            return;
        }
        // first() takes the first device found; if the scan completes with none, first() errors
        // and failed() runs. Only a true bond result moves on, the device is stored before the
        // main device's version is read, and a server error from commitMac becomes false, so it
        // does not undo a finished bind.
        found.first()
                .doOnNext(device -> state.setText(getString(R.string.bind_connecting, device.getName())))
                .concatMap(device -> BleServer.getBleInstance(this, device.getName())
                        .bindWithMac(device.getDevice().getAddress(), SCAN_TIMEOUT)
                        .filter(bonded -> bonded)
                        .doOnNext(bonded -> DBDeviceApi.addDevice(this, device.getName(), device.getDevice().getAddress()))
                        .concatMap(bonded -> BleServer.getBleInstance(this).getBtVer(DBDeviceApi.getMainDevice(this)))
                        .concatMap(version -> ModelSettingManager.commitMac(this, null, null).onErrorReturn(e -> false)))
                .doOnNext(done -> bound())
                .doOnError(throwable -> failed())
                .subscribe(new SubscriberErrorCatch<>());
    }

    private void bound() {
        state.setText(R.string.bind_success);
        // A missing extra reads as 0, so only a start from the main screen (1) skips opening
        // MainActivity; either way this screen closes.
        if (getIntent().getIntExtra(FROM_WHERE, 0) != 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void failed() {
        state.setText(R.string.bind_not_found);
        retry.setVisibility(View.VISIBLE);
    }
}
