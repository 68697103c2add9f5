/*
 * Keeps the local profile of the logged-in account in step with the data the server returns at
 * login, and stores profile edits made on the device. Lookups key on the login account: they query
 * the user table where id equals that account. saveUserInfo spreads one login response across
 * several stores: the user row, goal and settings entries through OtherServer and SetServer, and
 * paired device rows through BtDevServer. storeImage and storeInfo either insert the passed user
 * or update the stored row, and they print SQL errors instead of throwing them.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.Producter;
import com.meizu.smart.wristband.constant.Sex;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.FBDBTools;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.newwork.response.AimSetdata;
import com.meizu.smart.wristband.models.newwork.response.Logindata;
import com.meizu.smart.wristband.models.newwork.response.MacInfo;
import com.meizu.smart.wristband.models.newwork.response.ParamSetdata;
import com.meizu.smart.wristband.models.newwork.response.UserInfodata;

import dolphin.tools.util.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class UserInfoServer {

	private Context context;
	private LoginInfoServer loginInfoServer;
	public Dao<User, String> userDao;
	private OtherServer otherServer;

	public UserInfoServer(Context context) throws SQLException {
		this.context = context;
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		this.userDao = databaseHelper.getUserDao();
		this.otherServer = new OtherServer(context);
		this.loginInfoServer = new LoginInfoServer(context);
	}

	/**
	 * Returns the first user whose id equals the login account. It returns null when no one is
	 * logged in or no row matches; the loop body returns on the first element.
	 */
	public User getLoginUser() throws SQLException {
		LoginInfoServer.LoginInfo login = new LoginInfoServer(context).getLoginInfo();
		if (login != null) {
			List<User> result = userDao.queryForEq("id", login.getAccount());
			for (User user : result) {
				return user;
			}
		}
		return null;
	}

	public boolean saveUserInfo(Context context, String phone, Logindata logindata) throws SQLException {
		User user = getLoginUser();
		// On first login on this device, this persists a placeholder profile keyed by the phone
		// argument. The placeholder has isEmpty set, height 170, weight 70 and male sex, so the
		// later steps always have a stored user.
		if (user == null) {
			user = new User();
			user.setId(phone);
			user.setIsEmpty(true);

			user.setHeight("170");
			user.setWeight("70");
			user.setSex(Sex.MALE);
			Sex.convert1(context, context.getResources().getString(R.string.sex_male));
			userDao.createOrUpdate(user);
		}
		UserInfodata info = logindata.getInfo();
		// 用户对象
		if (info != null) {
			user.setPortraitUrl(info.getPortraitUrl());
			user.setAddress(info.getAddress());
			user.setBirthday(info.getBirthday());
			user.setSex(Sex.convert(info.getSexCode()));
			user.setNickname(info.getNickname());

			String height = null;
			if (info.getHeight() != null) {
				// Keeps only the digits before the decimal point with no rounding, e.g. "172.5"
				// becomes "172" and "172" stays as it is.
				int pointIndex = info.getHeight().indexOf(".");
				if (pointIndex == -1) {
					height = info.getHeight();
				} else {
					height = info.getHeight().substring(0, pointIndex);
				}
			}
			user.setHeight(height);

			String weight = null;
			if (info.getWeight() != null) {
				int pointIndex = info.getWeight().indexOf(".");
				if (pointIndex == -1) {
					weight = info.getWeight();
				} else {
					weight = info.getWeight().substring(0, pointIndex);
				}
			}
			user.setWeight(weight);
			// The profile is marked non-empty only when the server info is not blank; otherwise
			// the earlier isEmpty value stays.
			if (!FBDBTools.isEntityBlank(info)) {
				user.setIsEmpty(false);
			}
		}

		userDao.createOrUpdate(user);
		// 其他参数表
		AimSetdata aim = logindata.getAim();
		// A sport goal of 0 or an empty sleep goal counts as unset and leaves any stored goal
		// alone.
		if (aim != null && aim.getSportAim() != 0) {
			otherServer.createOrUpdate(user, Other.Type.sportAim, "" + aim.getSportAim(), true);
		}
		if (aim != null && aim.getSleepAim() != null && aim.getSleepAim().length() > 0) {
			otherServer.createOrUpdate(user, Other.Type.sleepAim, "" + aim.getSleepAim(), true);
		}

		// 设置表
		ParamSetdata set = logindata.getSet();
		if (set != null) {
			SetServer setServer = new SetServer(context);
			Other other = otherServer.getOther(user, Other.Type.alarm);
			// Each setting is taken from the server only when there is no local record for it or
			// the local record is already synced, so local edits that have not been uploaded
			// survive.
			if (other == null || other.getSync()) {
				setServer.storeAlarm(set.getAlarm(), true);
			}
			other = otherServer.getOther(user, Other.Type.music);
			if (other == null || other.getSync()) {
				setServer.storeMusic(set.getMusic(), true);
			}
			other = otherServer.getOther(user, Other.Type.caller);
			if (other == null || other.getSync()) {
				setServer.storeCaller(set.getCaller(), true);
			}
			other = otherServer.getOther(user, Other.Type.sedentary);
			if (other == null || other.getSync()) {
				setServer.storeSedentary(set.getSedentary(), true);
			}
			other = otherServer.getOther(user, Other.Type.aimSwich);
			if (other == null || other.getSync()) {
				setServer.storeAimSwich(set.getAim(), true);
			}
			other = otherServer.getOther(user, Other.Type.unit_length);
			if (other == null || other.getSync()) {
				setServer.storeUnitLength(set.getDistanceUnit(), true);
			}
			other = otherServer.getOther(user, Other.Type.unit_weight);
			if (other == null || other.getSync()) {
				setServer.storeUnitWeight(set.getWeightUnit(), true);
			}
		}

		// mac信息 BtDev
		List<MacInfo> mac = logindata.getMac();
		if (mac != null) {
			for (MacInfo macInfo : mac) {
				// Blank MAC entries are skipped. Each other entry is saved as a synced device,
				// with the manufacturer code zero-padded to three digits, e.g. 7 becomes "007".
				if (!StringUtil.isBlank(macInfo.mac)) {
					BtDev devInfo = new BtDev();
					devInfo.setUser(user);
					devInfo.setProductorname(Producter.manufacturerToDeviceType(String.valueOf(macInfo.manufCode)));
					devInfo.setProductor(String.format("%03d", macInfo.manufCode));
					devInfo.setMac(macInfo.mac);
					devInfo.setSync(true);
					new BtDevServer(context).createOrUpdateDevice(devInfo);
				}
			}
		}
		return true;
	}

	public void storeImage(User user) {
		try {
			LoginInfoServer.LoginInfo loginInfo = new LoginInfoServer(context).getLoginInfo();
			// Expects a current login. If the account has no row, the passed user is inserted as
			// it is; otherwise only its portrait is copied onto the stored row. Both paths flag
			// the saved row unsynced.
			List<User> userList = userDao.queryForEq("id", loginInfo.getAccount());
			if (userList == null || userList.size() == 0) {
				user.setSync(false);
				userDao.createOrUpdate(user);
			} else {
				User oldUser = userList.get(0);
				oldUser.setPortrait(user.getPortrait());
				oldUser.setSync(false);
				userDao.createOrUpdate(oldUser);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void storeInfo(User user) {
		try {
			LoginInfoServer.LoginInfo loginInfo = new LoginInfoServer(context).getLoginInfo();
			List<User> userList = userDao.queryForEq("id", loginInfo.getAccount());
			if (userList == null || userList.size() == 0) {
				user.setSync(false);
				userDao.createOrUpdate(user);
			} else {
				// The passed user replaces the stored row for the account in full, and its sync
				// flag is written as the caller left it.
				user.setId(loginInfo.getAccount());
				userDao.createOrUpdate(user);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
