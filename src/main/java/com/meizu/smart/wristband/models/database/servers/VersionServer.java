/*
 * Reads and writes version records kept as GainEvent rows, each tagged by two type strings and
 * carrying a numeric code held as text. getVersion picks the highest code for a type pair, and
 * checkUpgrade compares that code with a given version.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.GainEvent;

import java.sql.SQLException;
import java.util.List;

public class VersionServer {
	private Context context;
	private DatabaseHelper dbHelper;
	public Dao<GainEvent, String> gainEventDao;
	public static final String TEMP_STR = "9876";
	public static final String BAND_VERSION = "band_vertion";
	public static final String NORDIC_VERSION = "nordic_vertion";
	public static final String APP_VERSION = "app_vertion";
	public static final String VERSION_ADDRESS = "vertion_address";

	public static final String UPGRADE_MD5_OR_EXPLAIN = "upgrade_md5_or_explains";
	public static final String UPGRADE_BAND_EXPLAIN = "upgrade_band_explains";
	String versionAddress = null;
	String md5_or_explains = null;
	String bandExplains = null;

	public VersionServer(Context context) throws SQLException {
		this.context = context;
		dbHelper = DatabaseHelper.getDataBaseHelper(context);
		gainEventDao = dbHelper.getGainEventDao();
	}

	public boolean checkUpgrade(String type1, String type2, int lastVersion) throws SQLException {
		GainEvent event = getVersion(type1, type2);
		// Returns true when no record exists or the stored code is lower, e.g. a stored "12" with
		// lastVersion 13. A code that is not a number throws NumberFormatException.
		if (event == null || Integer.valueOf(event.getCode()) < lastVersion) {
			return true;
		}
		return false;
	}

	/**
	 * 获取最新的
	 * 
	 * @throws SQLException
	 */
	public GainEvent getVersion(String type1, String type2) throws SQLException {
		GainEvent gainEvent = null;
		GainEvent example = new GainEvent();
		example.setType1(type1);
		example.setType2(type2);
		// Queries the rows that match the example object built from type1 and type2.
		List<GainEvent> result = gainEventDao.queryForMatching(example);
		if (result != null && result.size() != 0) {
			for (GainEvent candidate : result) {
				// Codes are compared as integers, so "10" beats "9", and on equal codes the
				// earlier row is kept.
				gainEvent = gainEvent == null ? candidate : gainEvent;
				if (Integer.parseInt(gainEvent.getCode()) < Integer.parseInt(candidate.getCode())) {
					gainEvent = candidate;
				}

			}
		} else {
			return null;
		}
		return gainEvent;
	}

	public void save(GainEvent gainEvent) throws SQLException {
		gainEventDao.createOrUpdate(gainEvent);
	}

}
