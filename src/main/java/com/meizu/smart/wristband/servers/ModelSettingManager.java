/*
 * Sends locally kept wristband settings, the main device's mac and firmware version data to the
 * server, each as an RxJava Observable<Boolean>. uploadSettings reads each per-user Other record,
 * puts only those whose sync flag is false into one CommitSetting request, and after a successful
 * reply marks them synced and writes them back. commitMac and fetchLatestVersion fall back to the
 * main device from DBDeviceApi when the caller passes no mac or productor. fetchLatestVersion
 * chains the version lookup, the download in downVersionFile, the storing of the update's type
 * values and the saving of the GainEvent. Every path that has nothing to send returns
 * Observable.just(true), so callers see the same result for "nothing sent" as for success.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.GainEvent;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.Other.Type;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer.LoginInfo;
import com.meizu.smart.wristband.models.database.servers.OtherServer;
import com.meizu.smart.wristband.models.database.servers.VersionServer;
import com.meizu.smart.wristband.models.newwork.NetWorkApi1;
import com.meizu.smart.wristband.models.newwork.request.CommitMac;
import com.meizu.smart.wristband.models.newwork.request.CommitSetting;
import com.meizu.smart.wristband.models.newwork.request.LoadVersion;
import com.meizu.smart.wristband.models.newwork.response.DeviceVer;
import com.meizu.smart.wristband.utils.loadfile.DownLoadUtil;

import dolphin.tools.util.LogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ModelSettingManager {

	/**
	 * Returns the network Observable only when a login exists and at least one setting is
	 * unsynced; otherwise, and also when OtherServer throws SQLException, it falls through to
	 * just(true).
	 */
	public static Observable<Boolean> uploadSettings(Context context) {
		LoginInfo loginInfo = new LoginInfoServer(context).getLoginInfo();
		User user = DBUserApi.getLoginUser(context);
		if (loginInfo != null) {
			CommitSetting commitSetting = new CommitSetting();
			commitSetting.setUsername(loginInfo.getAccount());
			try {

				OtherServer server = new OtherServer(context);

				// Set as soon as any record is unsynced; it alone decides whether a request is
				// made at all.
				boolean bSyncSetting = false;

				Other otherAlarm = server.getOther(user, Type.alarm);
				if (otherAlarm != null) {
					if (!otherAlarm.getSync()) {
						bSyncSetting = true;
						LogUtil.i("setting otherAlarm = " + otherAlarm.getValue());
						String strAlarm = otherAlarm.getValue();
						// A null or empty alarm value is sent as the literal text "NULL".
						if (strAlarm == null || strAlarm.length() == 0) {
							strAlarm = "NULL";
						} else {

							// each alarm entry is sent without its first field
							String[] arr = strAlarm.split(";");
							// Example: "a,1,2,3,4;b,5,6,7,8" becomes "1,2,3,4;5,6,7,8"; each entry
							// needs at least five comma fields, and fields after the fifth are
							// dropped.
							String setAlarm = "";
							for (int i = 0; i < arr.length; i++) {
								String[] t = arr[i].split(",");
								String realAla = t[1] + "," + t[2] + "," + t[3] + "," + t[4];
								if (i == 0) {
									setAlarm += realAla;
								} else {
									setAlarm += (";" + realAla);
								}
							}

							strAlarm = setAlarm;
						}

						LogUtil.i("setting strAlarm = " + strAlarm);

						commitSetting.setAlarm(strAlarm);
					}
				}

				Other otherAim = server.getOther(user, Type.aimSwich);
				if (otherAim != null) {
					if (!otherAim.getSync()) {
						bSyncSetting = true;
						LogUtil.i("setting otherAim = " + otherAim.getValue());
						String strOtherAim = otherAim.getValue();
						// A two-character value keeps only its second character, e.g. "01" becomes
						// "1"; values of any other length are sent unchanged. Caller, sms and
						// findphone below follow the same rule.
						if (strOtherAim.length() == 2) {
							strOtherAim = strOtherAim.substring(1);
						}
						LogUtil.i("setting strCaller = " + strOtherAim);

						commitSetting.setAim(strOtherAim);
					}
				}

				Other otherCaller = server.getOther(user, Type.caller);
				if (otherCaller != null) {
					if (!otherCaller.getSync()) {
						bSyncSetting = true;
						LogUtil.i("setting otherCaller = " + otherCaller.getValue());
						String strCaller = otherCaller.getValue();
						if (strCaller.length() == 2) {
							strCaller = strCaller.substring(1);
						}
						LogUtil.i("setting strCaller = " + strCaller);

						commitSetting.setCaller(strCaller);
					}
				}

				Other otherSms = server.getOther(user, Type.sms);
				if (otherSms != null) {
					if (!otherSms.getSync()) {
						LogUtil.i("setting otherSms = " + otherSms.getValue());
						bSyncSetting = true;
						String strSms = otherSms.getValue();
						if (strSms.length() == 2) {
							strSms = strSms.substring(1);
						}
						LogUtil.i("setting strSms = " + strSms);

						commitSetting.setSms(strSms);
					}
				}

				Other otherHandup = server.getOther(user, Type.handsUp);
				if (otherHandup != null) {
					if (!otherHandup.getSync()) {
						LogUtil.i("setting otherHandup = " + otherHandup.getValue());
						bSyncSetting = true;
						// Wear habit, sedentary, heart rate, motor and date display values are
						// sent exactly as stored.
						commitSetting.setWearHabit(otherHandup.getValue());
					}
				}

				Other otherSmart = server.getOther(user, Type.smart);
				if (otherSmart != null) {
					if (!otherSmart.getSync()) {
						LogUtil.i("setting otherSmart = " + otherSmart.getValue());
						bSyncSetting = true;

						// A value such as "22-7" is sent as "22,7"; only the first two
						// dash-separated parts are used, so the stored value must contain a dash.
						String[] splitTime = otherSmart.getValue().split("-");

						String writeSmart = splitTime[0] + ",";
						writeSmart = writeSmart + splitTime[1];

						LogUtil.i("setting writeSmart = " + writeSmart);

						commitSetting.setSmartReminder(writeSmart);
					}
				}

				Other otherFindphone = server.getOther(user, Type.findphone);
				if (otherFindphone != null) {
					if (!otherFindphone.getSync()) {
						LogUtil.i("setting otherFindphone = " + otherFindphone.getValue());
						bSyncSetting = true;

						String strFind = otherFindphone.getValue();
						if (strFind.length() == 2) {
							strFind = strFind.substring(1);
						}
						LogUtil.i("setting strFind = " + strFind);

						commitSetting.setFindphone(strFind);
					}
				}

				Other otherSedentary = server.getOther(user, Type.sedentary);
				if (otherSedentary != null) {
					if (!otherSedentary.getSync()) {
						LogUtil.i("setting otherSedentary = " + otherSedentary.getValue());
						bSyncSetting = true;
						commitSetting.setSedentary(otherSedentary.getValue());
					}
				}

				Other otherHeartrate = server.getOther(user, Type.heartrate);
				if (otherHeartrate != null) {
					if (!otherHeartrate.getSync()) {
						LogUtil.i("setting otherHeartrate = " + otherHeartrate.getValue());
						bSyncSetting = true;
						commitSetting.setHeartRateMonitor(otherHeartrate.getValue());
					}
				}

				Other otherVibrate = server.getOther(user, Type.vibirate);
				if (otherVibrate != null) {
					if (!otherVibrate.getSync()) {
						LogUtil.i("setting otherVibirate = " + otherVibrate.getValue());
						bSyncSetting = true;
						commitSetting.setMotor(otherVibrate.getValue());
					}
				}

				Other otherDate = server.getOther(user, Type.dateDisplay);
				if (otherDate != null) {
					if (!otherDate.getSync()) {
						LogUtil.i("setting otherdateisplay = " + otherDate.getValue());
						bSyncSetting = true;
						commitSetting.setDateDisplay(otherDate.getValue());
					}
				}

				// Final copies let the anonymous Func1 below reach the records it must mark
				// synced.
				if (bSyncSetting) {
					final Other finalOtherAlarm = otherAlarm;
					final Other finalOtherAim = otherAim;
					final Other finalOtherCaller = otherCaller;
					final Other finalOtherSms = otherSms;
					final Other finalOtherSmart = otherSmart;
					final Other finalOtherFindphone = otherFindphone;
					final Other finalOtherHeartrate = otherHeartrate;
					final Other finalOtherHandup = otherHandup;
					final Other finalOtherSedentary = otherSedentary;
					final Other finalOtherVibrate = otherVibrate;
					final Other finalOtherDate = otherDate;
					// The map runs only when the request emits a reply; every non-null record,
					// including ones that were already synced, is flagged and saved again. If the
					// request fails, the error passes on and no flag changes, so the next call
					// sends the same settings again.
					return NetWorkApi1.commitSetting(context, commitSetting).map(new Func1<String, Boolean>() {
						@Override
						public Boolean call(String s) {
							if (finalOtherAlarm != null) {
								finalOtherAlarm.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherAlarm);
							}
							if (finalOtherAim != null) {
								finalOtherAim.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherAim);
							}
							if (finalOtherCaller != null) {
								finalOtherCaller.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherCaller);
							}
							if (finalOtherSms != null) {
								finalOtherSms.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherSms);
							}
							if (finalOtherSmart != null) {
								finalOtherSmart.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherSmart);
							}
							if (finalOtherFindphone != null) {
								finalOtherFindphone.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherFindphone);
							}
							if (finalOtherHeartrate != null) {
								finalOtherHeartrate.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherHeartrate);
							}
							if (finalOtherHandup != null) {
								finalOtherHandup.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherHandup);
							}
							if (finalOtherSedentary != null) {
								finalOtherSedentary.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherSedentary);
							}
							if (finalOtherVibrate != null) {
								finalOtherVibrate.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherVibrate);
							}
							if (finalOtherDate != null) {
								finalOtherDate.setSync(true);
								DBUserApi.setOtherInfo(context, finalOtherDate);
							}
							return true;
						}
					});
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return Observable.just(true);
	}

	/**
	 * The one-element arrays give the anonymous Func1 access to values that are chosen after it is
	 * declared. With a null mac, the main device is used, but only when it is not yet synced;
	 * mainDevice[0] is set only then, so only that path updates the device's sync flag afterwards.
	 */
	public static Observable<Boolean> commitMac(final Context context, final String productor, final String mac) {
		final BtDev[] mainDevice = new BtDev[1];

		final String[] realProductorAndMacAddress = new String[2];
		realProductorAndMacAddress[0] = productor;
		realProductorAndMacAddress[1] = mac;
		if (realProductorAndMacAddress[1] == null) {

			mainDevice[0] = DBDeviceApi.getMainDevice(context);
			if (mainDevice[0] != null) {
				if (!mainDevice[0].getSync()) {
					realProductorAndMacAddress[0] = mainDevice[0].getProductor();
					realProductorAndMacAddress[1] = mainDevice[0].getMac();
				}
			}
		}
		// as uploadSettings, nothing goes up without a login
		if (realProductorAndMacAddress[1] != null && new LoginInfoServer(context).getLoginInfo() != null) {
			LogUtil.i("upload mac : " + realProductorAndMacAddress[0] + " : " + realProductorAndMacAddress[1]);

			CommitMac commitMac = new CommitMac();
			commitMac.setUsername(new LoginInfoServer(context).getLoginInfo().getAccount());
			commitMac.setMac(realProductorAndMacAddress[1]);
			// The productor travels as a separate argument next to the request body.
			return NetWorkApi1.commitMac(context, commitMac, realProductorAndMacAddress[0]).map(new Func1<String, Boolean>() {
				@Override
				public Boolean call(String s) {
					if (mainDevice[0] != null) {
						mainDevice[0].setSync(true);
						DBDeviceApi.updateDevice(context, mainDevice[0]);
					}
					return true;
				}
			});
		}
		return Observable.just(true);
	}

	/**
	 * A null productorName is replaced by the main device's productor; with neither, no request is
	 * made and just(true) is returned.
	 */
	public static Observable<Boolean> fetchLatestVersion(final Context context, final String userId, String productorName) {

		final String[] productorAndGuid = new String[1];
		productorAndGuid[0] = productorName;
		if (productorAndGuid[0] == null) {
			BtDev mainDevice = DBDeviceApi.getMainDevice(context);
			if (mainDevice != null) {
				productorAndGuid[0] = mainDevice.getProductor();
			}
		}

		if (productorAndGuid[0] != null) {
			LoadVersion loadVersion = new LoadVersion();
			loadVersion.setUsername(userId);
			loadVersion.setGtype("03");
			loadVersion.setGoldVer(100);

			// The identity map and the second concatMap pass events through unchanged; concatMap
			// keeps the downloads for successive DeviceVer values in order.
			return NetWorkApi1.loadVersion(context, loadVersion, productorAndGuid[0]).map(new Func1<DeviceVer, DeviceVer>() {
				@Override
				public DeviceVer call(DeviceVer ver) {
					return ver;
				}
			}).concatMap(new Func1<DeviceVer, Observable<GainEvent>>() {
				@Override
				public Observable<GainEvent> call(DeviceVer version) {
					return downVersionFile(version);
				}
			}).concatMap(new Func1<GainEvent, Observable<GainEvent>>() {
				@Override
				public Observable<GainEvent> call(GainEvent gainEvent) {
					return Observable.just(gainEvent);
				}
			}).doOnNext(new Action1<GainEvent>() {
				@Override
				public void call(GainEvent gainEvent) {
					// The four type values from the update are stored as string Other records for
					// the login user, with false as the third argument to setOtherInfo.
					Other otherCmd = new Other();
					otherCmd.setUser(DBUserApi.getLoginUser(context));
					otherCmd.setType(Other.Type.ota_cmdtype);
					otherCmd.setValue(gainEvent.getDfuType() + "");
					DBUserApi.setOtherInfo(context, otherCmd, false);

					Other otherMcuType = new Other();
					otherMcuType.setUser(DBUserApi.getLoginUser(context));
					otherMcuType.setType(Other.Type.mcu_type);
					otherMcuType.setValue(gainEvent.getDfuMcuType() + "");
					DBUserApi.setOtherInfo(context, otherMcuType, false);

					Other mcuCmd = new Other();
					mcuCmd.setUser(DBUserApi.getLoginUser(context));
					mcuCmd.setType(Other.Type.mcu_cmdtype);
					mcuCmd.setValue(gainEvent.getMcuType() + "");
					DBUserApi.setOtherInfo(context, mcuCmd, false);

					Other devOtherCmd = new Other();
					devOtherCmd.setUser(DBUserApi.getLoginUser(context));
					devOtherCmd.setType(Other.Type.dev_otacmdtype);
					devOtherCmd.setValue(gainEvent.getDflyType() + "");
					DBUserApi.setOtherInfo(context, devOtherCmd, false);

					// The event is tagged with the productor and "02" before saving; a
					// SQLException is only logged and the stream continues.
					gainEvent.setType1(productorAndGuid[0]);
					gainEvent.setType2("02");
					try {
						new VersionServer(context).save(gainEvent);
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}).toList().map(new Func1<List<GainEvent>, Boolean>() {
				@Override
				public Boolean call(List<GainEvent> events) {
					return true;
				}
			});
		}

		return Observable.just(true);
	}

	/**
	 * The file id is the last segment of the URL path, e.g. path "/fw/band.bin" gives "band.bin".
	 * A malformed URL returns an empty Observable, so fetchLatestVersion then completes with true
	 * and saves nothing.
	 */
	public static Observable<GainEvent> downVersionFile(final DeviceVer version) {
		try {
			final URL url = new URL(version.getAppurl());
			final String appUrl = url.getPath();
			final String filePath = DownLoadUtil.getDataPath();

			String indexof =  appUrl.substring(appUrl.lastIndexOf("/")+1, appUrl.length());

			return DownLoadUtil.downloadFile(url, filePath).map(new Func1<GainEvent, GainEvent>() {

				@Override
				public GainEvent call(GainEvent gainEvent) {
					// Each GainEvent from the download is filled with the local path, the id and
					// the version fields so later steps can store them.
					gainEvent.setFilePath(filePath);
					gainEvent.setId(indexof);
					gainEvent.setCode(version.getVersion());
					gainEvent.setDfuType(version.getUpdatedesc().getDfuType());
					gainEvent.setDfuMcuType(version.getUpdatedesc().getDfuMcuType());
					gainEvent.setDevicType(version.getUpdatedesc().getDeviceType());
					gainEvent.setDflyType(version.getUpdatedesc().getDflyType());
					gainEvent.setMcuType(version.getUpdatedesc().getMcuType());

					return gainEvent;
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return Observable.empty();
	}

	/**
	 * Returns true only when the file exists; any exception while checking counts as absent.
	 */
	private static boolean fileIsExists(String file) {
		try {
			File f = new File(file);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {

			return false;
		}
		return true;
	}

}
