/*
 * Entry screen before binding: starts BindActivity with the caller's FROM_WHERE value and closes
 * itself, or opens the bonding help, or goes back.
 */
package com.meizu.smart.wristband.meizuUI.product521;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.main.BondHelpActivity;

/**
 * Asks the user to bring the band near and leads to binding it (BindActivity), passing on where
 * the user came from.
 */
public class NewBindActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_new_bind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its side effect; the returned manager is not kept here.
        BleManager.instance(this);
        RxView.clicks(findViewById(R.id.btn_start_bind)).subscribe(aVoid -> {
            Intent intent = new Intent(this, BindActivity.class);
            // Passed on unchanged, 0 when absent, so BindActivity knows where to return.
            intent.putExtra(BindActivity.FROM_WHERE, getIntent().getIntExtra(BindActivity.FROM_WHERE, 0));
            startActivity(intent);
            // Closing here keeps this screen out of the back stack once binding starts.
            finish();
        });
        RxView.clicks(findViewById(R.id.bondHelp))
                .subscribe(aVoid -> startActivity(new Intent(this, BondHelpActivity.class)));
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
    }
}
