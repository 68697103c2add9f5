/*
 * Wraps a wristband's text command protocol over one BLE service in RxJava 1 Observables. Each
 * public method builds an ASCII command, made of an "AT+" word, optionally "=" and comma-separated
 * arguments, and then "\r\n". It hands that command to BleTools or BleApi together with the same
 * service, request and response UUIDs, then maps the reply. Many setters report true on any reply,
 * a few check the reply for "OK", and getters parse the text after the first '='. syncData and
 * sendByteData also raise the GATT connection priority for the transfer and set it back to
 * balanced once a result or error arrives.
 */
package com.meizu.smart.wristband.models.bluetooth;

import android.util.Log;

import com.meizu.smart.wristband.bluetooth.BleApi;

import java.text.DecimalFormat;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;

public class FBBleApi1 {
    /**
     * Command words; generateData and requestData hold the same text, so both send the same
     * command.
     */
    public static final String getEfm32Version = "AT+VER";
    public static final String setSportAim = "AT+DEST";
    public static final String enable = "AT+ACT";
    public static final String turnOff = "AT+OFF";
    public static final String generateData = "AT+DATA";
    public static final String getBattery = "AT+BATT";
    public static final String pushMsg = "AT+PUSH";
    public static final String setSex = "AT+SEX";
    public static final String setHandsup = "AT+HANDSUP";
    public static final String setHrmonitor = "AT+HRMONITOR";
    public static final String bind = "AT+BOND";
    public static final String requestPushMsg1 = "AT+ZI";
    public static final String setSlpTime = "AT+SLPTIME";
    public static final String musicPlaystate = "AT+MUSICPLY";
    public static final String antLostState = "AT+ANTI_LOST";
    public static final String step = "AT+PACE";
    public static final String getSn = "AT+SN";
    public static final String requestData = "AT+DATA";
    public static final String run_heartRate_setting = "AT+REALHEART";
    public static final String setSleepTime = "NT+SLPTIME";
    public static final String music = "AT+MUSIC";
    public static final String setMotor = "AT+MOTOR";
    public static final String staticHeart = "AT+HEART";// 静息心率
    public static final String setWeight = "AT+WEIGHT";
    public static final String setHeight = "AT+HEIGHT";
    public static final String setLan = "AT+LAN";
    public static final String setTotalPace = "AT+TOPACE";//写入目标为步数
    public static final String locatingBand = "AT+FINDBT=1";//定位手环
    public static final String resetreas = "AT+RESETREAS";
    public static final String setTime = "AT+DT";
    public static final String timezone = "AT+TIMEZONE";//写入时区
    public static final String camera = "AT+CAMERA";
    public static final String setCapcal = "AT+CAPCAL";
    public static final String stepStore = "AT+STEPSTORE";
    public static final String setName = "AT+NAME";
    public static final String setCalibration = "AT+CALDC";
    public static final String setAlarmClock = "AT+ALARM";
    public static final String setTimeDisplay = "AT+TIMEDISPLAY";
    public static final String setSitAlarm = "AT+SIT";
    public static final String setAlarmClock2 = "AT+ALARM2";
    public static final String setMonitorParam = "AT+MODEL";
    public static final String setSyncFlag = "AT+SYN";
    public static final String setRunParam = "AT+RUN";//设置运动模式**
    private static final String find_phone = "AT+FINDPHONE";//设置寻找手机**
    private static final String run_rewrite_band = "AT+RD";//设置跑步记录**
    private static final String tw_hours = "AT+TIMEFORMAT";


    /**
     * Every request in this class targets this service, writes to the request characteristic and
     * reads the response characteristic; only sendDescriptorMessage uses the descriptor UUID.
     */
    public final static UUID UUID_SERVER = UUID.fromString("0000190a-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_REQUEST = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_RESPONSE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Emits the device's reply text as BleTools delivers it; the two-argument overload passes an
     * explicit timeout instead of BleTools' default.
     */
    public static Observable<String> sendTextMessage(String req) {
        return BleTools.sendTextMessage(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, req);
    }

    public static Observable<String> sendTextMessage(String req, int timeout) {
        return BleTools.sendTextMessage(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, req,timeout);
    }

    /**
     * Sends the given bytes as the payload, while the one-argument form sends the message's own
     * bytes; both discard whatever bytes come back.
     */
    public static Observable<Void> sendNotifyMessage(String msg, byte[] bytes) {
        return BleApi.sendMsg(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, msg, bytes).map(FBBleApi1::ignoreNotifyResultWithData);
    }

    public static Observable<Void> sendNotifyMessage(String msg) {
        return BleApi.sendMsg(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, msg, msg.getBytes()).map(FBBleApi1::ignoreNotifyResult);
    }

    /**
     * The descriptor write result is dropped, so subscribers see only that the write produced a
     * value.
     */
    public static Observable<Void> sendDescriptorMessage(String notifyMsg, byte[] descriptorData) {
        return BleApi.sendDescriptorUuid(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, UUID_DESCRIPTOR, notifyMsg, descriptorData)
                .map(FBBleApi1::ignoreDescriptorResult);
    }

    /**
     * Maps the raw reply to null, so callers get a Void emission as a completion signal instead of
     * data.
     */
    private static Void ignoreNotifyResult(byte[] bytes) {
        return null;
    }

    private static Void ignoreDescriptorResult(byte[] value) {
        return null;
    }

    private static Void ignoreNotifyResultWithData(byte[] value) {
        return null;
    }

    public static Observable<Boolean> setWeight(String weight) {
        // Any reply counts as success; the reply text is never inspected, which is the pattern for
        // every setter mapped with s -> true.
        return sendTextMessage(setWeight + "=" + weight + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setHeight(int height) {
        return sendTextMessage(setHeight + "=" + height + "\r\n").map(s -> true);
    }

    //写入时区
    public static Observable<Boolean> setTimeZone(long x) {
        return sendTextMessage(timezone + "=" + x + "\r\n").map(s -> true);
    }

    public static Observable<Integer> getTimeZone() {
        // Reads the segment after the first '=', so a reply of "AT+TIMEZONE=8" yields 8; a reply
        // without '=' throws ArrayIndexOutOfBoundsException and a non-numeric value throws
        // NumberFormatException, and RxJava's map passes either to the subscriber as onError.
        return sendTextMessage(timezone+"\r\n").map(s -> Integer.parseInt(s.split("=")[1]));
    }

    /**
     * 相机拍摄，用于控制APP拍照
     */
    public static Observable<Boolean> setCameraFlag(int flag) {
        return sendTextMessage(camera + "=" + flag + "\r\n").map(s -> true);
    }

    public static Observable<String> getVer() {
        // trim() removes surrounding whitespace such as a line ending left in the reply after the
        // value.
        return sendTextMessage(getEfm32Version + "\r\n").map(s -> s.split("=")[1].trim());
    }

    public static Observable<String> getSn() {
        return sendTextMessage(getSn + "\r\n").map(s -> s.split("=")[1].trim());
    }

    /**
     * 写入目标步数
     *
     * @param enableStep
     * @return 写入结果
     */
    public static Observable<Boolean> enableStepReport(int enableStep) {
        // Sends the AT+TOPACE command, so the argument is written as the step target.
        return sendTextMessage(setTotalPace + "=" + enableStep + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> bind() {
        // True only when the reply contains "OK".
        return sendTextMessage(bind + "\r\n").map(s -> s.contains("OK"));
    }

    public static Observable<Boolean> enable() {
        // The argument is fixed at 1, giving "AT+ACT=1\r\n".
        return sendTextMessage(enable + "=" + 1 + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> turnOff() {
        return sendTextMessage(turnOff + "\r\n").map(s -> true);
    }

    public static Observable<Integer> getBattery() {
        return sendTextMessage(getBattery + "\r\n").map(s -> {
            // The reported number is divided by ten with integer division, then clamped. 65 gives
            // 6, which is at most 10, so the result is 10; 650 gives 65, so 75; 800 gives 80, so
            // 90; 850 gives 85, so 100. Results are therefore 10, 21 to 90, or 100.
            int i = Integer.parseInt(s.split("=")[1]) / 10;
            if (i <= 10) {
                return 10;
            }
            if (i > 80) {
                return 100;
            } else {
                return (i + 10);
            }
        });
    }

    public static Observable<Integer> getStep() {
        return sendTextMessage(step + "\r\n").map(s -> Integer.parseInt(s.split("=")[1]));
    }

    /**
     * 写入步数
     *
     * @param i
     * @return
     */
    public static Observable<Boolean> setStep(Integer i) {
        // The pattern pads to at least five digits without truncating: 42 becomes "00042" and
        // 123456 stays "123456". A null argument fails in format before anything is sent.
        DecimalFormat df = new DecimalFormat("00000");
        String countFormat = df.format(i);
        return sendTextMessage(step + "=" + countFormat + "\r\n").map(s -> true);
    }

    public static Observable<String> pushMsg(String id, String presenter, String msg, String isCancel) {

        // Null fields become empty, so there are always four comma-separated fields: ("3", null,
        // "hi", "0") gives "AT+PUSH=3,,hi,0\r\n". id is not checked, and a null id is concatenated
        // as the text "null".
        String s = pushMsg
                + "=" + id + ","
                + (null == presenter ? "" : presenter) + ","
                + (null == msg ? "" : msg) + ","
                + (null == isCancel ? "" : isCancel) + "\r\n";
        // The result is untrimmed, so any trailing whitespace after '=' stays in the returned
        // text.
        return sendTextMessage(s).map(notifyMsg -> notifyMsg.split("=")[1]);
    }

    public static Observable<BleTools.MonitorData> syncData() {
        // The priority is raised before the request is subscribed, so the whole transfer runs at
        // high priority. Adding the inner subscription to the outer subscriber means unsubscribing
        // from syncData also cancels the request.
        return Observable.create((subscriber) -> {
            BleApi.setGattConnectionPriorityHigh();
            subscriber.add(
                    BleTools.requestData(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, requestData + "\r\n")
                            .subscribe(
                                    data -> {
                                        // The priority is restored before data is emitted, so
                                        // downstream work starts after the link is back to
                                        // balanced. Only a single value is forwarded before
                                        // completion.
                                        BleApi.setGattConnectionPriorityBalanced();
                                        subscriber.onNext(data);
                                        subscriber.onCompleted();
                                    },
                                    err -> {
                                        // The error path also restores the balanced priority, so a
                                        // failed sync does not leave the connection at high
                                        // priority.
                                        subscriber.onError(err);
                                        BleApi.setGattConnectionPriorityBalanced();
                                    }
                            ));
        });
    }

    public static Observable<BleTools.MonitorData> requestData(Integer sessionID) {
        // Sends "AT+DATA=<sessionID>\r\n" directly; unlike syncData it leaves the connection
        // priority unchanged.
        return BleTools.requestData(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, requestData + "=" + sessionID + "\r\n");
    }

    /**
     * 设置运动模式
     *
     * @return mode 运动模式  1,2,3,4
     */
    public static Observable<String> setRunParam(int mode) {

        // Mode 2 produces "AT+RUN=2\r\n"; the reply's text after '=' is returned trimmed.
        String fb_run_param = setRunParam + "=" + mode + "\r\n";

        return sendTextMessage(fb_run_param).map(notifyMsg -> notifyMsg.split("=")[1].trim());
    }

    /**
     * 设置寻找手机
     *
     * @return flag 控制寻找手机是否响铃
     */
    public static Observable<Object> findPhoneFlag(int flag) {
        Log.d("wxf_music", "fbbleapi" + " syncMusicFlag" + " falg = " + flag);
        String fb_find_phone = find_phone + "=" + flag + "\r\n";

        // Emits Boolean through an Observable<Object>: true only when the reply contains "OK",
        // false for any other reply.
        return sendTextMessage(fb_find_phone).map(notifyMsg -> {
            if (notifyMsg.contains("OK")) {
                return true;
            } else {
                return false;
            }
        });

    }


    /**
     * 重写跑步记录
     *
     * @return mode 运动模式  mode 1,2,3,4;
     * @return burncalory 跑步卡路里
     */
    public static Observable<String> setRunInfo(String mode, String burncalory) {

        // Arguments are joined unvalidated: ("1", "250") gives "AT+RD=1,250\r\n".
        String rewrite_record = run_rewrite_band + "=" + mode + "," + burncalory + "\r\n";

        return sendTextMessage(rewrite_record).map(notifyMsg -> notifyMsg.split("=")[1].trim());
    }

    /**
     * 写入时间
     *
     * @param data
     * @return
     */
    public static Observable<Boolean> setTime(final String data) {
        // data is inserted as given, so the caller must already supply it in the format the device
        // expects.
        return sendTextMessage(setTime + "=" + data + "\r\n").map(s -> true);
    }

    /**
     * 清除出厂设置： 硬件计数清零，从手环读取数据清零
     *
     * @return
     */
    public static Observable<String> resetRAES() {
        return sendTextMessage(resetreas + "\r\n").map(s -> s.split("=")[1].trim());

    }

    public static Observable<Boolean> setSmsIncoming() {
        // Sends the same "AT+FINDBT=1" command as LocatingBand; the argument is already part of
        // the constant.
        return sendTextMessage(locatingBand + "\r\n").map(s -> true);
    }

    // 设置语言
    public static Observable<Boolean> setLan(int lan) {
        Log.d("wxf_lan", "set lan" + " = " + lan);
        return sendTextMessage(setLan + "=" + lan + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setSex(int sex) {
        return sendTextMessage(setSex + "=" + sex + "\r\n").map(s -> true);
    }

    public static Observable<Integer> getStaticHeartRateBegin() {
        // Uses a 30000 timeout instead of the default. concatMap with Observable.just behaves like
        // map here and emits the integer after '='.
        return sendTextMessage(staticHeart + "=" + 1 + "\r\n", 30000).concatMap(s -> Observable.just(Integer.parseInt(s.split("=")[1])));
    }

    public static Observable<Boolean> getStaticHeartRateEnd() {
        // Sends "AT+HEART=0\r\n"; getStaticHeartRateBegin sends the =1 form of the same command.
        return sendTextMessage(staticHeart + "=0\r\n").map((s) -> true);
    }

    public static Observable<Boolean> setAlarmClock1(String data) {
        return sendTextMessage(setAlarmClock + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setAlarmClock2(String data) {
        return sendTextMessage(setAlarmClock2 + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setHrMonitor(String data) {
        return sendTextMessage(setHrmonitor + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setTimeDisplay(String data) {
        return sendTextMessage(setTimeDisplay + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setVibrate(String data) {
        return sendTextMessage(setMotor + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setSportAim(String distance) {
        // Only a four-character value is padded: "8000" becomes "08000", while "500" and "12000"
        // are sent unchanged. A null distance throws before sending.
        if (distance.length() == 4) {
            distance = "0" + distance;
        }
        return sendTextMessage(setSportAim + "=" + distance + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setHandup(String data) {
        return sendTextMessage(setHandsup + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> stepStore() {
        // Sends the bare command word with no "=" part; generateData does the same with AT+DATA.
        return sendTextMessage(stepStore + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> generateData() {
        return sendTextMessage(generateData + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> setSyncFlag(int flag) {
        return sendTextMessage(setSyncFlag + "=" + flag + "\r\n").map(s -> true);
    }

    public static Observable<Object> setTWhour(int TWhour) {
        Log.i("tw_hours", TWhour + "");
        // As in findPhoneFlag, the emitted Boolean is true only for a reply containing "OK".
        return sendTextMessage(tw_hours + "=" + TWhour + "\r\n").map(notifyMsg -> {
            if (notifyMsg.contains("OK")) {
                return true;
            } else {
                return false;
            }
        });

    }

    public static Observable<Boolean> setSitAlarm(String data) {
        return sendTextMessage(setSitAlarm + "=" + data + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> LocatingBand() {
        return sendTextMessage(locatingBand + "\r\n").map(s -> true);
    }

    public static Observable<Boolean> musicFlag(Integer flag) {
        // Sends AT+MUSIC and ignores the reply; syncMusicFlag sends AT+MUSICPLY and checks the
        // reply for "OK".
        return sendTextMessage(music + "=" + flag + "\r\n").map(s -> true);
    }

    public static Observable<Object> syncMusicFlag(int flag) {
        Log.d("wxf_music", "fbbleapi" + " syncMusicFlag" + " falg = " + flag);
        return sendTextMessage(musicPlaystate + "=" + flag + "\r\n").map(notifyMsg -> {
            if (notifyMsg.contains("OK")) {
                return true;
            } else {
                return false;
            }
        });

    }

    public static Observable<Object> setAntLostFlag(int flag) {
        Log.d("wxf_music", "fbbleapi" + " syncMusicFlag" + " falg = " + flag);
        // Same "OK" check as syncMusicFlag, but sent with the AT+ANTI_LOST command.
        return sendTextMessage(antLostState + "=" + flag + "\r\n").map(notifyMsg -> {
            if (notifyMsg.contains("OK")) {
                return true;
            } else {
                return false;
            }
        });
    }

    //动态静态心率切换
    public static Observable<Boolean> setRunSetting(boolean dynamic, int seconds) {
        // The boolean is encoded as 1 or 0 before the seconds: (true, 5) gives
        // "AT+REALHEART=1,5\r\n".
        return sendTextMessage(run_heartRate_setting + "=" + (dynamic ? 1 : 0) + "," + seconds + "\r\n").map(s -> true);
    }

    public static Observable<String> requestPushMsg1() {
        // Like getVer, this returns the trimmed text after the first '=' of the AT+ZI reply.
        return sendTextMessage(requestPushMsg1 + "\r\n").map(notifyMsg -> notifyMsg.split("=")[1].trim());
    }

    // 写入描述符，开启通知
    public static Observable<Boolean> turnOnVersionNotify() {
        // Writes {0x01, 0x00}, the standard BLE client configuration value that enables
        // notifications, and then maps the Void result to true.
        return FBBleApi1.sendDescriptorMessage("notify 1", new byte[]{0x01, 0x00}).map(FBBleApi1::versionNotifyResult);
    }

    private static Boolean versionNotifyResult(Void aVoid) {
        return true;
    }

    public static Observable<String> closeMsg() {
        // Sends bare "AT+PUSH" with no fields and emits the raw reply text without parsing.
        return sendTextMessage(pushMsg + "\r\n");
    }

    //发送字节流数据至蓝牙设备
    public static Observable<Boolean> sendByteData(String notifyMsg, byte[] bytes) {
        // The listener for the device's reply is registered before the bytes are written. Success
        // is signalled by that reply, not by the write itself, and both subscriptions are
        // cancelled when the outer subscriber unsubscribes.
        return Observable.create((Subscriber<? super Boolean> subscriber) -> {
            BleApi.setGattConnectionPriorityHigh();
            subscriber.add(BleApi.sendAsyncMsg(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, notifyMsg
                    , (String value) -> {
                        // On the first reply, the priority is restored, true is emitted and the
                        // stream completes.
                        BleApi.setGattConnectionPriorityBalanced();
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                        return false;
                    }));
            // The write's own emissions are ignored; only its error is forwarded, after the
            // priority is restored to balanced.
            subscriber.add(BleApi.sendMsgBytes(UUID_SERVER, UUID_REQUEST, UUID_RESPONSE, notifyMsg, bytes)
                    .subscribe(sent -> {
                    }, throwable -> {
                        BleApi.setGattConnectionPriorityBalanced();
                        subscriber.onError(throwable);
                    }));
        });
    }
}
