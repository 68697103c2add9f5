/*
 * Static helpers over SleepServer for the logged-in user's sleep records: one day's records, the
 * main sleep of a day, statistics per day, week or month between two dates, and storing new
 * records. A missing start date means from the epoch, and a missing end date means now. A
 * statistics list gets a trailing null entry when its last record ends outside the current period,
 * so callers must allow for null elements. SQL errors are printed and turn into a null result.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.SleepState;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.SleepServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DBSleepApi {

	public static List<Sleep> getAllSleep(Context context, Date date) {
		
		try {
			
			return new SleepServer(context).getAllSleepByDay(new UserInfoServer(context).getLoginUser(), date);
		
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static Sleep getMainSleep(Context context, Date date) {

		try {
			List<Sleep> list = new SleepServer(context).getAllSleepByDay(new UserInfoServer(context).getLoginUser(), date);
			if (list == null || list.size() == 0) {
				return null;
			}
			// Sorting by ascending start time means the first record kept below is the earliest
			// one.
			Collections.sort(list, new Comparator<Sleep>() {

				@Override
				public int compare(Sleep lhs, Sleep rhs) {

					// order by start time: the day's records run from noon to noon, so a start in the
					// evening comes before one past midnight
					return lhs.getStartTime().compareTo(rhs.getStartTime());
				}
			});
			List<Sleep> swap = new ArrayList<Sleep>();
			for (Sleep sleep : list) {
				// Records with a null total duration, or with one of 1200 or more, are left out;
				// e.g. durations 450 and 1500 keep only 450.
				if (sleep.getTotalDuration()!=null&&sleep.getTotalDuration() < 1200) {
					swap.add(sleep);
				}else{
					LogUtil.i("getTodayDuration = "+sleep.getTotalDuration()+",remove");
				}
				LogUtil.i("getMainSleep sleep startTime = "+sleep.getStartTime()+"end Time = "+sleep.getEndTime());
			}
			if (swap==null||swap.size()==0) {
				return null;
			}
			// The main sleep is the earliest record whose duration passes the filter; the result
			// is null when none does.
			return swap.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}
	public static List<Sleep> getStatSleepByWeek(Context context,Date start, Date end)  {
		// Date(0) is the epoch, so a null start covers every stored record up to end.
		if (start==null) {
			try {
				start = new Date(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (end==null) {
			try {
				end = new Date();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			List<Sleep> temp = new SleepServer(context).getSleepStatByWeek(new UserInfoServer(context).getLoginUser(), start,end);
			if (temp!=null&&temp.size()!=0) {
				// When the last record's end time is not in the current week, a null is appended,
				// e.g. three records ending in an earlier week give a list of three records plus
				// one null.
				if (!TimeUtil1.isSameWeek(temp.get(temp.size()-1).getEndTime(), Calendar.getInstance().getTime())) {
					temp.add(null);
				}
			}
			return temp;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static List<Sleep> getStatSleepByDay(Context context,Date start, Date end)  {
		if (start==null) {
			try {
				start = new Date(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (end==null) {
			try {
				end = new Date();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			List<Sleep> temp = new SleepServer(context).getSleepStatByDay(new UserInfoServer(context).getLoginUser(), start,end);
			if (temp!=null&&temp.size()!=0) {
				// Appends the same trailing null as the weekly version, but the test is isSameDay
				// against today.
				if (!TimeUtil1.isSameDay(temp.get(temp.size()-1).getEndTime(), Calendar.getInstance().getTime())) {
					temp.add(null);
				}
			}
			
			return temp;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static List<Sleep> getStatSleepByMonth(Context context,Date start, Date end)  {
		if (start==null) {
			try {
				start = new Date(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (end==null) {
			try {
				end = new Date();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			List<Sleep> temp = new SleepServer(context).getSleepStatByMonth(new UserInfoServer(context).getLoginUser(), start,end);
			if (temp!=null&&temp.size()!=0) {
				// Appends the same trailing null, but the test is isSameMonth.
				if (!TimeUtil1.isSameMonth(temp.get(temp.size()-1).getEndTime(), Calendar.getInstance().getTime())) {
					temp.add(null);
				}
			}
			return temp;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Stores a ten-minute record of the band's sleep, unless it is stored already: its code for the
	 * upload, and its minutes in that night's sleep.
	 */
	public static void saveData(Context context, Date dateTime, int steptype, SleepState.State state, User user) {
		try {
			// steptype is narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56; SQL
			// errors are printed, not thrown.
			new SleepServer(context).addRecord(user, dateTime, TimeUtil1.getDateForOffset(dateTime, Calendar.MINUTE, 10),
					(byte) steptype, state);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static Sleep getSleepByID(Context context, int rid) {

		try {

			return new SleepServer(context).getSleepByID(rid);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
