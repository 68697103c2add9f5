/*
 * Base screen that calls setView right after the framework's onCreate, so a subclass can look up
 * its views as soon as super.onCreate returns.
 */
package com.meizu.smart.wristband.meizuUI.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The app's screens: each sets its content in setView, which onCreate calls first.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
    }

    public abstract void setView();
}
