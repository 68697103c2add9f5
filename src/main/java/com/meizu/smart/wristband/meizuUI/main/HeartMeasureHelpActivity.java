/*
 * Shows one of two help texts, chosen by the "index" extra, and closes on back.
 */
package com.meizu.smart.wristband.meizuUI.main;

import android.os.Bundle;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;

/**
 * How the band measures the heart rate; the extra "index" 1 is the help for runs.
 */
public class HeartMeasureHelpActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_heart_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which, like any value other than 1, shows the general
        // heart-rate help.
        int index = getIntent().getIntExtra("index", 0);
        ((TextView) findViewById(R.id.tv_help)).setText(index == 1 ? R.string.heart_help_run : R.string.heart_help);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
    }
}
