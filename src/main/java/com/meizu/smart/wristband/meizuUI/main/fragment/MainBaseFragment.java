/*
 * Base for the main screen's tabs, which keep the main activity and redraw from the step count
 * passed to update.
 */
package com.meizu.smart.wristband.meizuUI.main.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.meizu.smart.wristband.meizuUI.main.MainActivity;

/**
 * A tab of the main screen; the main screen hands it the day's steps.
 */
public abstract class MainBaseFragment extends Fragment {

    MainActivity act;

    public abstract void update(Context context, int stepCount);
}
