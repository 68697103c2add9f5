/*
 * Implements BleServer over FBBleApi1. Each multi-command operation is chained with concatMap, so
 * every command starts only after the previous one emits, and an error anywhere ends the chain.
 * Binding connects, then prepare turns on version notifications and sets the clock, and then the
 * band is bound or its version is read. Work placed directly in a method body, such as the
 * DBUserApi saves and OTAdisconnect, runs when the method is called, not when its Observable is
 * subscribed.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.os.Handler;

import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.models.bluetooth.FBBleApi1;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.User;

import java.util.Date;

import rx.Observable;

/**
 * The band's operations over its text protocol (FBBleApi1). A setting the screens save is stored
 * through DBUserApi as well as sent.
 */
public class BleServerB52 extends BleServer {

    /** AT+RUN modes. */
    private static final int RUN_BEGIN = 1;
    private static final int RUN_PAUSE = 2;
    private static final int RUN_STOP = 3;

    public BleServerB52(Context context, String productname) {
        super(context, productname);
    }

    /** Turns on the band's notifications and sets its clock; then the band is ready. */
    private Observable<Boolean> prepare() {
        return FBBleApi1.turnOnVersionNotify()
                .concatMap(on -> FBBleApi1.setTime(SystemContant.timeFormat9.format(new Date())))
                .doOnNext(set -> preparedOK = true);
    }

    @Override
    public Observable<Boolean> bindWithMac(String mac, long timeout) {
        // The third argument is false here and true in bindToCurrentDevice; bind is sent only
        // after prepare emits.
        return connectToMac(mac, timeout, false).concatMap(connected -> prepare())
                .concatMap(ready -> FBBleApi1.bind());
    }

    /** Connects to the bound band, readies it and keeps its firmware version. */
    @Override
    public Observable<Boolean> bindToCurrentDevice(long timeout, BtDev btDev) {
        // Connects by MAC without a scan, and the version read then writes into the same btDev
        // that was passed in.
        return connectToMacWithoutScan(btDev.getMac(), timeout, true).concatMap(connected -> prepare())
                .concatMap(ready -> getBtVer(btDev));
    }

    /** Sends the stored aim and settings to the band. */
    @Override
    public Observable<Boolean> syncSetting() {
        return setSportAim()
                .concatMap(ok -> FBBleApi1.setHandup(DBUserApi.getHandupString(context)))
                .concatMap(ok -> FBBleApi1.setSitAlarm(DBUserApi.getLongSitString(context)))
                .concatMap(ok -> FBBleApi1.setHrMonitor(DBUserApi.getHeartRateMonitoringString(context)))
                .concatMap(ok -> FBBleApi1.setTimeDisplay(DBUserApi.getDateDisplayString(context)))
                .concatMap(ok -> FBBleApi1.setVibrate(DBUserApi.getVibrationIntensity(context)));
    }

    /**
     * Reads the band's whole step log, stores it (ModelDataManager.saveSyncData) and gives 3 once
     * it is stored.
     */
    @Override
    public Observable<Integer> syncData(Handler handler) {
        // The user is read once, when syncData is called, and is used for the save however late
        // the data arrives.
        User user = DBUserApi.getLoginUser(context);
        return FBBleApi1.syncData()
                .concatMap(first -> Observable.range(1, Math.max(0, first.getTotal() - 1))
                        .concatMap(FBBleApi1::requestData).startWith(first))
                .filter(data -> data.getTotal() > 0)
                .toList()
                .concatMap(list -> ModelDataManager.saveSyncData(context, user, list).first())
                .doOnNext(saved -> DBUserApi.setSyncTime(context, new Date()));
    }

    @Override
    public Observable<Boolean> pushMsgRequest(String message) {
        return FBBleApi1.requestPushMsg1().map(s -> true);
    }

    @Override
    public Observable<Boolean> setAlarm1(String message) {
        return FBBleApi1.setAlarmClock1(message);
    }

    @Override
    public Observable<Boolean> setAlarm2(String message) {
        return FBBleApi1.setAlarmClock2(message);
    }

    /** Reads the band's firmware version into the device and stores it. */
    @Override
    public Observable<Boolean> getBtVer(BtDev btDev) {
        return FBBleApi1.getVer().map(version -> {
            // The version is set on the passed btDev in place and then stored, once for each
            // version the band emits.
            btDev.setCoreVersion(version);
            DBDeviceApi.updateDevice(context, btDev);
            return true;
        });
    }

    /** Lets the band go, so that the firmware update can connect to it. */
    @Override
    public Observable<Boolean> prepareOTA(BtDev btDev) {
        // Runs at call time, so the band is let go even if the returned Observable is never
        // subscribed.
        OTAdisconnect();
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> turnOff() {
        return FBBleApi1.turnOff();
    }

    @Override
    public Observable<Boolean> locatingBand() {
        return FBBleApi1.LocatingBand();
    }

    @Override
    public Observable<Boolean> sendAlarmToBand(String message) {
        return FBBleApi1.setAlarmClock1(message);
    }

    @Override
    public Observable<Boolean> smsIncoming() {
        return FBBleApi1.setSmsIncoming();
    }

    @Override
    public Observable<Boolean> setSportAim() {
        // The aim is read from storage when this method is called.
        return FBBleApi1.setSportAim(DBUserApi.getSportAim(context));
    }

    @Override
    public Observable<Boolean> beginToRun() {
        return FBBleApi1.setRunParam(RUN_BEGIN).map(s -> true);
    }

    @Override
    public Observable<Boolean> pauseToRun() {
        return FBBleApi1.setRunParam(RUN_PAUSE).map(s -> true);
    }

    /** Ends the run on the band; gives the band's figure of the run. */
    @Override
    public Observable<Integer> stopRun() {
        return FBBleApi1.setRunParam(RUN_STOP).map(Integer::valueOf);
    }

    @Override
    public Observable<Boolean> setRunInfo(String useSecond, String distance) {
        return FBBleApi1.setRunInfo(useSecond, distance).map(s -> true);
    }

    @Override
    public Observable<Boolean> setRunSetting(boolean dynamic, int seconds) {
        return FBBleApi1.setRunSetting(dynamic, seconds);
    }

    @Override
    public Observable<Boolean> pushMsg(String message, String packageName, String ticker, String info) {
        return FBBleApi1.pushMsg(message, packageName, ticker, info).map(s -> true);
    }

    /** Sends the glyph of one character of a caller's name. */
    @Override
    public Observable<Boolean> pushMsgMBytes(String id, byte[] glyph) {
        // The glyph bytes go out under the requestPushMsg1 command, as they do in pushByte.
        return FBBleApi1.sendByteData(FBBleApi1.requestPushMsg1, glyph);
    }

    /** Ends a push whose presenter went out as glyphs. */
    @Override
    public Observable<Boolean> pushMsg(String id, byte[] presenter, String msg, String isCancel) {
        return FBBleApi1.pushMsg(id, "", msg, isCancel).map(s -> true);
    }

    @Override
    public Observable<Boolean> closeMsg() {
        return FBBleApi1.closeMsg().map(s -> true);
    }

    @Override
    public Observable<Integer> getPower() {
        return FBBleApi1.getBattery();
    }

    @Override
    public Observable<Boolean> saveHandup(String handupString) {
        // Stored at call time, ahead of the band command and whether or not that command succeeds;
        // the other save methods below follow the same order.
        DBUserApi.saveHandupString(context, handupString, false);
        return FBBleApi1.setHandup(handupString);
    }

    @Override
    public Observable<Boolean> saveVibrate(String vibrateString) {
        DBUserApi.saveVibrateString(context, vibrateString, false);
        return FBBleApi1.setVibrate(vibrateString);
    }

    @Override
    public Observable<Boolean> saveAlarm(String alarmListString) {
        DBUserApi.saveAlarmString(context, alarmListString, false);
        return FBBleApi1.setAlarmClock1(alarmListString);
    }

    @Override
    public Observable<Boolean> saveHrMonitor(String monitor) {
        DBUserApi.saveHeartRateMonitoringString(context, monitor, false);
        return FBBleApi1.setHrMonitor(monitor);
    }

    @Override
    public Observable<Boolean> saveTimeDisplay(String timeDisplayString) {
        DBUserApi.saveTimeDisplayString(context, timeDisplayString, false);
        return FBBleApi1.setTimeDisplay(timeDisplayString);
    }

    @Override
    public Observable<Boolean> saveLongSit(String longsitValue) {
        DBUserApi.saveLongSitString(context, longsitValue, false);
        return FBBleApi1.setSitAlarm(longsitValue);
    }

    /** Sends a raw command; true once the band answers it. */
    @Override
    public Observable<Boolean> testAllBleCmd(String cmd) {
        return FBBleApi1.sendTextMessage(cmd).map(s -> true);
    }

    @Override
    public Observable<Object> setAntLostFlag(boolean en) {
        // The flag is sent as 1 for true and 0 for false, as in findPhoneFlag, setTWhours and
        // musicFlag.
        return FBBleApi1.setAntLostFlag(en ? 1 : 0);
    }

    @Override
    public Observable<Object> findPhoneFlag(boolean en) {
        return FBBleApi1.findPhoneFlag(en ? 1 : 0);
    }

    @Override
    public Observable<Object> setTWhours(boolean en) {
        return FBBleApi1.setTWhour(en ? 1 : 0);
    }

    /** Measures the heart rate at rest and stores it. */
    @Override
    public Observable<Boolean> getStaticHeartRate() {
        // The emitted Boolean is whatever saveStaticHeartRate returns for the measured rate.
        return FBBleApi1.getStaticHeartRateBegin().map(rate -> DBHeartRateApi.saveStaticHeartRate(context, rate));
    }

    /** Reads today's steps from the band and keeps them. */
    @Override
    public Observable<Boolean> getPace(Handler h) {
        return FBBleApi1.getStep().map(steps -> {
            // The steps are saved for each value the band emits, and true is emitted after each
            // save.
            DBSportApi.savePace(context, steps);
            return true;
        });
    }

    @Override
    public Observable<Object> syncMusicFlag(int en) {
        // The int goes to the band as given, unlike musicFlag, which converts a boolean.
        return FBBleApi1.syncMusicFlag(en);
    }

    @Override
    public Observable<Boolean> musicFlag(boolean en) {
        return FBBleApi1.musicFlag(en ? 1 : 0);
    }

    @Override
    public Observable<Boolean> setCameraFlat(int flat) {
        return FBBleApi1.setCameraFlag(flat);
    }

    @Override
    public Observable<Boolean> pushByte(byte[] d) {
        // Raw bytes go out under the same requestPushMsg1 command that pushMsgMBytes uses.
        return FBBleApi1.sendByteData(FBBleApi1.requestPushMsg1, d);
    }
}
