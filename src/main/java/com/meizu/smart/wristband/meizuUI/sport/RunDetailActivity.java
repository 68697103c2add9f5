/*
 * Pre-run screen that starts RunInMapActivity and closes itself on return once the static mFinish
 * flag is set.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;

/**
 * Before a run on the older run screen: starts it. The run screen sets mFinish when the run is
 * over, and this screen then closes too.
 */
public class RunDetailActivity extends BaseActivity {

    public static boolean mFinish;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_run_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation, so a flag left true by an earlier run does not close this screen
        // at once.
        mFinish = false;
        RxView.clicks(findViewById(R.id.btn_start_run))
                .subscribe(aVoid -> startActivity(new Intent(this, RunInMapActivity.class)));
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on resume, which is when the run screen returns here.
        if (mFinish) {
            finish();
        }
    }
}
