/*
 * Tells the user that a run needs GPS and opens the system location settings on request.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;

/**
 * Says that a run needs the GPS, and leads to the location settings.
 */
public class NoticeActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_notice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        RxView.clicks(findViewById(R.id.btn_gps_settings)).subscribe(aVoid -> {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            // This screen closes as settings open, so coming back from them does not land here
            // again.
            finish();
        });
    }
}
