/*
 * Hosts the steps and sleep fragments in one container, showing one and hiding the other, and
 * redraws both with today's step count on every resume. A refresh request arrives as
 * handler_cmd_refrush on the public handler, and refresh runs the band work as one RxJava chain.
 * Only connecting and syncing can fail the whole run; the later steps turn their errors into
 * false. Whatever the outcome, refreshed records it in bConnected, stops the pull-to-refresh
 * animation and redraws the steps.
 */
package com.meizu.smart.wristband.meizuUI.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.PopupMenu;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.OtherContant;
import com.meizu.smart.wristband.meizuUI.main.fragment.SleepFragment;
import com.meizu.smart.wristband.meizuUI.main.fragment.SportFragment;
import com.meizu.smart.wristband.meizuUI.product521.hands_up.HandUpActivity;
import com.meizu.smart.wristband.meizuUI.product521.heartrate_monitor.HeartRateMonitorActivity;
import com.meizu.smart.wristband.meizuUI.product521.long_sit.LongSitActivity;
import com.meizu.smart.wristband.meizuUI.setting.WechatSportActivity;
import com.meizu.smart.wristband.meizuUI.setting.alarm.AlarmActivity;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelDataManager;
import com.meizu.smart.wristband.servers.ModelSettingManager;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The main screen: the steps and sleep tabs. A refresh (a pull on the steps tab, or opening the
 * screen with a band bound) connects to the main band, syncs its steps, uploads the local data
 * and shows the day's steps. Its menu opens the band settings that nothing else opens, and
 * switches SMS forwarding.
 */
public class MainActivity extends BaseActivity {

    private static final long CONNECT_TIMEOUT = 10000;
    /** The screens the menu opens, and their titles. */
    private static final Class<?>[] MENU_SCREENS = {AlarmActivity.class, HandUpActivity.class, LongSitActivity.class,
            HeartRateMonitorActivity.class, WechatSportActivity.class};
    /**
     * Indexed in step with MENU_SCREENS: a menu item's id is its array index, so both arrays must
     * keep the same order and length.
     */
    private static final int[] MENU_TITLES = {R.string.alarms, R.string.hand_up, R.string.long_sit, R.string.heart_monitor,
            R.string.wechat_sport_title};

    /** Whether the last refresh reached the band. */
    public static boolean bConnected;

    /**
     * Built with the activity on the main thread, so refresh runs there. Any other message is also
     * consumed and ignored, since the callback returns true.
     */
    public Handler handler = new Handler(message -> {
        if (message.what == OtherContant.handler_cmd_refrush) {
            refresh();
        }
        return true;
    });

    private SportFragment sportFragment;
    private SleepFragment sleepFragment;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BleManager.instance(this);
        // a recreated screen gets its two tabs back from the fragment manager
        sportFragment = (SportFragment) getSupportFragmentManager().findFragmentByTag("sport");
        sleepFragment = (SleepFragment) getSupportFragmentManager().findFragmentByTag("sleep");
        // Both fragments are added in one transaction, so finding "sport" means "sleep" was added
        // with it. commitNow makes them exist before any click or the posted refresh can touch
        // them.
        if (sportFragment == null) {
            sportFragment = new SportFragment();
            sleepFragment = new SleepFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, sportFragment, "sport")
                    .add(R.id.main_content, sleepFragment, "sleep").hide(sleepFragment).commitNow();
        }
        RxView.clicks(findViewById(R.id.tab_sport)).subscribe(aVoid -> show(sportFragment, sleepFragment));
        RxView.clicks(findViewById(R.id.tab_sleep)).subscribe(aVoid -> show(sleepFragment, sportFragment));
        RxView.clicks(findViewById(R.id.btn_menu)).subscribe(aVoid -> showMenu());
        if (DBDeviceApi.getMainDevice(this) != null) {
            // Posted rather than called, so the refresh runs after onCreate returns. Without a
            // main device there is no automatic refresh.
            handler.post(sportFragment::refreshManual);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen, so steps saved while another screen was open are
        // shown.
        showSteps();
    }

    private void showMenu() {
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.btn_menu));
        for (int i = 0; i < MENU_SCREENS.length; i++) {
            menu.getMenu().add(0, i, i, MENU_TITLES[i]);
        }
        // The SMS switch takes the id after the last screen index, so it never clashes with a
        // MENU_SCREENS index. It shows as on unless the stored value is "00".
        menu.getMenu().add(0, MENU_SCREENS.length, MENU_SCREENS.length, R.string.sms_forward).setCheckable(true)
                .setChecked(!"00".equals(DBUserApi.getAlertSmsString(this)));
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == MENU_SCREENS.length) {
                // PopupMenu does not toggle checkable items, so isChecked is still the old state:
                // a checked item writes "00" (off) and an unchecked one writes "01". The menu is
                // rebuilt on each open, so it shows the new value next time.
                DBUserApi.setOtherInfo(this, Other.Type.sms, item.isChecked() ? "00" : "01");
                return true;
            }
            startActivity(new Intent(this, MENU_SCREENS[item.getItemId()]));
            return true;
        });
        menu.show();
    }

    private void show(Fragment shown, Fragment hidden) {
        // commit is asynchronous, unlike the commitNow in onCreate.
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    private void showSteps() {
        int steps = DBSportApi.getStepOfDay(this, new Date());
        // Both fragments get today's count, read from the database on each call.
        sportFragment.update(this, steps);
        sleepFragment.update(this, steps);
    }

    /**
     * Connects to the main band when needed, syncs, sends it the stored settings, uploads the local
     * data and fetches the latest firmware version.
     */
    private void refresh() {
        BtDev mainDevice = DBDeviceApi.getMainDevice(this);
        BleServer server = BleServer.getBleInstance(this);
        // With no bound band or no BleServer, the refresh ends at once as not connected, and the
        // spinner still stops.
        if (mainDevice == null || server == null) {
            refreshed(false);
            return;
        }
        // The chain skips connecting when a link already exists and otherwise waits up to
        // CONNECT_TIMEOUT ms, then runs each step after the previous one finishes. An error while
        // connecting or in syncData ends the run as refreshed(false). The setting sync, the upload
        // and the version fetch each turn an error into false and carry on. observeOn brings the
        // end of the chain back to the main thread for the UI.
        User user = DBUserApi.getLoginUser(this);
        (server.isConnected() ? Observable.just(true) : server.bindToCurrentDevice(CONNECT_TIMEOUT, mainDevice))
                .concatMap(ready -> server.syncData(null))
                .concatMap(saved -> server.syncSetting().onErrorReturn(throwable -> false))
                .concatMap(set -> ModelDataManager.uploadLocalData(this, user)
                        .onErrorReturn(throwable -> false))
                .concatMap(uploaded -> ModelSettingManager.fetchLatestVersion(this, user.getId(), null)
                        .onErrorReturn(throwable -> false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetched -> refreshed(true), throwable -> refreshed(false));
    }

    private void refreshed(boolean connected) {
        // Static, so the value outlives this activity instance.
        bConnected = connected;
        // Stops the pull-to-refresh animation on both success and failure; sportFragment always
        // exists after onCreate.
        sportFragment.linearlayoutRefreshableView.finishRefreshing();
        showSteps();
    }
}
