/*
 * Static help screen: only the back button does anything, and it closes the screen.
 */
package com.meizu.smart.wristband.meizuUI.main;

import android.os.Bundle;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;

/**
 * How to bind the band.
 */
public class BondHelpActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_bond_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
    }
}
