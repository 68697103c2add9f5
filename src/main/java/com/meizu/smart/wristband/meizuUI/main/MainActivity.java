package com.meizu.smart.wristband.meizuUI.main;

import com.meizu.smart.wristband.R;

/**
 * The main screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_main);
    }
}
