/*
 * Static helpers that fetch the logged-in user's heart-rate records from HeartRateServer by day,
 * by date range or by count, and reduce a list of records to its highest, lowest or average value.
 * The query helpers print any SQLException and return null, so callers must allow for a null list.
 * The reducers return 0 for a null or empty list, so they can take those results directly.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.servers.HeartRateServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.newwork.response.HeartEntity;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DBHeartRateApi {
	public static List<HeartRate> getHeartRateByDay(Context context, Date date) {
		// The day's bounds come from TimeUtil1, and the same query as getHeartRate then runs over
		// them.
		Date start = TimeUtil1.getDateStart(date);
		Date end = TimeUtil1.getDateEnd(date);
		try {
			return new HeartRateServer(context).getHeartRate(new UserInfoServer(context).getLoginUser(), start, end);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static List<HeartRate> getStaticHeartRateByDay(Context context, Date date) {
		try {
			// Here the date is passed on as given rather than being turned into day bounds first.
			return new HeartRateServer(context).getStaticHeartRate(new UserInfoServer(context).getLoginUser(), date);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	} 
	public static List<HeartRate> getStaticHeartRateToday(Context context, Date date) {
		try {
			return new HeartRateServer(context).getStaticHeartRateByToday(new UserInfoServer(context).getLoginUser(), date);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	} 
	public static List<HeartRate> getAlldayHeartRateByToday(Context context, Date date) {
		try {
			return new HeartRateServer(context).getAlldayHeartRateToday(new UserInfoServer(context).getLoginUser(), date);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	} 
	public static List<HeartRate> getAlldayHeartRateByDay(Context context, Date date) {
		try {
			return new HeartRateServer(context).getAlldayHeartRate(new UserInfoServer(context).getLoginUser(), date);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	} 
	
	
	public static List<HeartRate> getCountHeartRate(Context context, int count) {

		try {
			return new HeartRateServer(context).getCountHeartRate(new UserInfoServer(context).getLoginUser(), count);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts from 0 and keeps the larger value, e.g. readings 72, 90 and 85 give 90.
	 */
	public static int getMaxHeartRate(List<HeartRate> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		int maxHeartRate = 0;
		for (HeartRate heartRate : list) {
			maxHeartRate = maxHeartRate < heartRate.getValue() ? heartRate.getValue() : maxHeartRate;
		}
		return maxHeartRate;
	}
	public static int getAvgHeartRate(List<HeartRate> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		int maxHeartRate = 0;
		for (HeartRate heartRate : list) {
			maxHeartRate = maxHeartRate + heartRate.getValue();
		}
		// Integer division truncates: 72, 75 and 80 sum to 227, and 227 / 3 gives 75.
		return maxHeartRate/list.size();
	} 
	public static int getAvgHeartEntityRate(List<HeartEntity> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		int maxHeartRate = 0;
		for (HeartEntity heartRate : list) {
			// Takes the same truncated average as getAvgHeartRate, over each entity's getGv value.
			maxHeartRate = maxHeartRate + heartRate.getGv();
		}
		return maxHeartRate/list.size();
	}

	public static int getMinHeartRate(List<HeartRate> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		// Starts from 250 and keeps any smaller value, e.g. readings 72, 90 and 65 give 65.
		int minHeartRate = 250;
		for (HeartRate heartRate : list) {
			minHeartRate = minHeartRate > heartRate.getValue() ? heartRate.getValue() : minHeartRate;
		}
		return minHeartRate;
	}

	public static Boolean saveStaticHeartRate(Context context, Integer value) {
		try {
			// The reading is stamped with the time of the call; a failed insert is only printed,
			// and true is returned in both cases.
			new HeartRateServer(context).createStaticRate(new UserInfoServer(context).getLoginUser(), new Date(), value);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
	public static List<HeartRate> getHeartRate(Context context,Date start,Date end) {
 		try {
			return new HeartRateServer(context).getHeartRate(new UserInfoServer(context).getLoginUser(), start,end);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static Date getFirstHeartTime(Context context) {
 		try {
			// Unlike the other queries, this one passes no user.
			return new HeartRateServer(context).getFirstHeartTime();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
