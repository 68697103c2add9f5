/*
 * Static helpers that read and write the logged-in user's bound devices through BtDevServer and
 * keep each product's serial number in the default SharedPreferences. Database errors are printed
 * and swallowed rather than thrown. unBindDevice also clears the shared BleServer instance, so the
 * next getBleInstance call rebuilds it from whatever device remains.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.meizu.smart.wristband.constant.Producter;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.GainEvent;
import com.meizu.smart.wristband.models.database.servers.BtDevServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.database.servers.VersionServer;

import dolphin.tools.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DBDeviceApi {
	
	/**
	 * The main device is the first one BtDevServer returns for the logged-in user; the result is
	 * null when the user has none or the query fails.
	 */
	public static BtDev getMainDevice(Context context) {
 		try {
			List<BtDev> alldev = new BtDevServer(context).getAllDevice(new UserInfoServer(context).getLoginUser());
			if (alldev!=null&&alldev.size()>0) {
				return alldev.get(0);
			} else
				return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public static BtDev getDeviceByType(Context context,String productType) {
 		try {
			BtDev alldev = new BtDevServer(context).getBtDev(new UserInfoServer(context).getLoginUser(),productType);
			return alldev;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	public static String getDeviceSn(Context context,String ProductName) {
		String sn ="";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is the product name plus "_sn", so each product type holds one serial; an empty
		// string comes back when none was saved.
		sn = preferences.getString(ProductName+"_sn", "");
		return sn;
	}
	public static void saveDeviceSn(Context context,String sn,String ProductName) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		edit.putString(ProductName+"_sn", sn);
		// commit writes to storage before returning and reports success, which is ignored here.
		edit.commit();
	}
	public static boolean addDevice (Context context,String ProductName,String Mac) {
		BtDev btDev =new BtDev(); 
		btDev.setUser(DBUserApi.getLoginUser(context));
		btDev.setProductorname(ProductName);
		btDev.setProductor(Producter.deviceTypeToManufacturer(ProductName));
		btDev.setMac(Mac);
		LogUtil.i("addDevice "+ProductName+" "+Mac);
		try {
			new BtDevServer(context).createOrUpdateDevice(btDev);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}
	public static void unBindDevice (Context context,BtDev btDev) {
		try {
			new BtDevServer(context).removeDevice(btDev);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Clearing the shared instance makes the next BleServer.getBleInstance(Context) rebuild
		// from whichever device is now first, or return null if none is left.
		BleServer.releaseInstance();
	}
	public static boolean checkUpdate(Context context,BtDev btdev) {
 		GainEvent version = null;
		if (btdev == null) {
			return false;
		}
		try {
			version = new VersionServer(context).getVersion(btdev.getProductor(), "02");
		} catch (SQLException e) {
			e.printStackTrace();
		}
 		if (version != null) {

			// Both codes are parsed as integers and compared as numbers, e.g. a stored code "12"
			// against a core version "9" gives 12 > 9, so an update is reported.
			if (Integer.valueOf(version.getCode()) > Integer.valueOf(btdev.getCoreVersion())) {
 				LogUtil.i("Yes , have a new version to be updated");
				return true;
			} else {
 				return false;
			}
		} else {
			return false;
		}
	}
	public static void updateDevice(Context context,BtDev btDev) {
		try {
 			new BtDevServer(context).createOrUpdateDevice(btDev);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
