/*
 * Abstract base for a wristband link over Bluetooth LE, kept as one shared static instance whose
 * concrete type is chosen from a product name: BleServerB10 when Producter.isB10Set accepts the
 * name, BleServerB52 otherwise. Connection work goes to the BleManager for the same context. This
 * class adds the preparedOK flag, so a link counts as connecting or connected only when BleManager
 * and that flag both agree. The connect methods record the connected device's name and address.
 * The abstract methods are the band commands that each concrete type implements, and each answers
 * with an Observable.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.os.Handler;

import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.Producter;
import com.meizu.smart.wristband.models.database.entity.BtDev;

import dolphin.tools.util.LogUtil;

import java.util.UUID;

import rx.Observable;

public abstract class BleServer {
	/**
	 * Shared by all callers; each call to getBleInstance(Context, String) replaces it, and
	 * releaseInstance clears it, which DBDeviceApi.unBindDevice does after removing a device.
	 */
	static BleServer instance;
	Context context;
	protected String productname;
	protected String productmac;
	protected boolean otaOrLogout = false;
	/**
	 * Reset to false on construction and on either disconnect; while it is false, isConnecting and
	 * isConnected report false whatever BleManager says.
	 */
	protected boolean preparedOK = false;
	/**
	 * Returns the cached instance if there is one; otherwise builds one from the first device
	 * stored for the logged-in user, and returns null when no such device is found.
	 */
	public static BleServer getBleInstance(Context context) {
		if (instance == null) {
			BtDev btdev = DBDeviceApi.getMainDevice(context);
			if(btdev!=null){
				// The overload assigns instance itself, so its return value is not needed here.
				getBleInstance(context, btdev.getProductorname());
			}
		}
		return instance;
	}
	/**
	 * Always builds a new object and overwrites the shared instance, so the earlier instance is no
	 * longer reachable through it.
	 */
	public static BleServer getBleInstance(Context context, String productname) {
		if (Producter.isB10Set(productname)) {
			instance = new BleServerB10(context, productname);
		} else {
			instance = new BleServerB52(context, productname);
		}
		return instance;
	}

	public static void releaseInstance() {
		instance = null;
	}

	protected BleServer(Context context, String productname) {
		super();
		this.context = context;
		this.productname = productname;
		preparedOK = false;		
	}

	/**
	 * Emits true at once when BleManager reports the UUID; otherwise it fails with an error, so
	 * operators chained after it are skipped and the error reaches the subscriber.
	 */
	protected Observable<Boolean> checkService(UUID uuid) {
		if (BleManager.instance(context).checkUUID(uuid)) {
			return Observable.just(true);
		} else {
			return Observable.error(new Throwable("service not found!"));
		}
	}

	public boolean isConnecting() {
		if (BleManager.instance(context).isConnecting() && preparedOK) {
			return true;
		}
		return false;
	}

	public boolean isConnected() {
		if (BleManager.instance(context).isConnected() && preparedOK) {
			return true;
		}
		return false;
	}

	public void disConnect() {
		BleManager.instance(context).disconnectConnection();
		preparedOK = false;
	}
	
	public void OTAdisconnect() {
		BleManager.instance(context).OTAdisconnect();
		preparedOK = false;
	}

	abstract public Observable<Boolean> syncSetting();

	abstract public Observable<Boolean> bindWithMac(String mac, long timeout);

	abstract public Observable<Boolean> pushMsgRequest(String message);

	abstract public Observable<Boolean> setAlarm1(String message);

	abstract public Observable<Boolean> setAlarm2(String message);

	abstract public Observable<Boolean> getBtVer(BtDev btDev);

	abstract public Observable<Boolean> prepareOTA(BtDev btDev);

	abstract public Observable<Boolean> turnOff();

	abstract public Observable<Integer> syncData(Handler handler);

	abstract public Observable<Boolean> locatingBand();

	abstract public Observable<Boolean> sendAlarmToBand(String message);

	abstract public Observable<Boolean> smsIncoming();

	abstract public Observable<Boolean> setSportAim();

	abstract public Observable<Boolean> pauseToRun();

	abstract public Observable<Boolean> beginToRun();

	abstract public Observable<Integer> stopRun();

	abstract public Observable<Boolean> pushMsg(String message, String packageName, String ticker, String info);

	abstract public Observable<Boolean> pushMsgMBytes(String id, byte[] glyph);

	abstract public Observable<Boolean> pushMsg(String id, byte[] presenter, String msg, String isCancel);

	abstract public Observable<Boolean> closeMsg();

	abstract public Observable<Integer> getPower();

	/**
	 * Passes the setting to BleManager and emits true without waiting for any result from it.
	 */
	public Observable<Boolean> setAutoConnect(boolean autoConnect, String mac) {
		BleManager.instance(context).setAutoConnect(autoConnect, mac);
		return Observable.just(true);
	}

	abstract public Observable<Boolean> saveHandup(String handupString);

	abstract public Observable<Boolean> saveVibrate(String vibrateString);

	abstract public Observable<Boolean> saveAlarm(String alarmListString);

	abstract public Observable<Boolean> saveHrMonitor(String preferencesKey);

	abstract public Observable<Boolean> saveTimeDisplay(String timeDisplayString);

	abstract public Observable<Boolean> setRunSetting(boolean dynamic, int seconds);

	abstract public Observable<Boolean> saveLongSit(String longsitValue);

	abstract public Observable<Boolean> setRunInfo(String username, String weight);

	abstract public Observable<Boolean> testAllBleCmd(String cmd);

	abstract public Observable<Object> setAntLostFlag(boolean en);

	abstract public Observable<Object> findPhoneFlag(boolean en);

	abstract public Observable<Object> setTWhours(boolean en);

	abstract public Observable<Boolean> getStaticHeartRate();

	abstract public Observable<Boolean> getPace(final Handler h);

	abstract public Observable<Object> syncMusicFlag(int en);

	abstract public Observable<Boolean> musicFlag(boolean en);

	abstract public Observable<Boolean> setCameraFlat(int flat);

	abstract public Observable<Boolean> pushByte(final byte[] d);

	abstract public Observable<Boolean> bindToCurrentDevice(long timeout, BtDev btDev);

	/**
	 * For each device BleManager emits, its name and address go into productname and productmac
	 * before it is mapped to true, so after a connect these fields describe the connected device
	 * rather than the name given at construction.
	 */
	public Observable<Boolean> connectToMac(String mac, long timeout, boolean autoconnect) {
		return BleManager.instance(context).connectToMac(timeout, mac, autoconnect)
				.doOnNext(device -> productname = device.getName())
				.doOnNext(device -> productmac = device.getAddress())
				.map(device -> true);
	}
	
	/**
	 * Records the name and address just as connectToMac does, but the connection is made through
	 * BleManager.connectToMacWithoutScan.
	 */
	public Observable<Boolean> connectToMacWithoutScan(String mac, long timeout, boolean autoconnect) {
		LogUtil.i("connectToMacWithoutScan start 1");
		LogUtil.i("connectToMacWithoutScan start 2");
		return BleManager.instance(context).connectToMacWithoutScan(timeout, mac, autoconnect)
				.doOnNext(device -> productname = device.getName())
				.doOnNext(device -> productmac = device.getAddress())
				.map(device -> true);
	}
	
}
