/*
 * Reads and writes a user's step records and runs through two ORMLite DAOs from the shared
 * DatabaseHelper, and sums step records into SportStat1 totals per period. The hour, day, week and
 * month methods all fetch records with getSportByTime and hand them to stat, which relies on that
 * query's newest-first order and groups records by periodStart. A step record's sync flags go from
 * unsent, to sent to the server, to sent to Google Fit, through repeated calls of setSportSynced.
 * Today's live step count is kept outside the database, in a preference string under PACE.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.Sport;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.utils.SharePreferencesUtil;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A user's step records (Sport) and runs (SportReal), and their sums by hour, day, week and month.
 */
public class SportServer {

    /**
     * The preference key for today's step count, stored as "<start of today in epoch
     * millis>,<steps>" so that a value left over from an earlier day can be recognised.
     */
    private static final String PACE = "TODAY_PACE";

    private final Dao<Sport, Integer> sportDao;
    private final Dao<SportReal, Integer> sportRealDao;

    public SportServer(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(context);
        sportDao = helper.getDao(Sport.class);
        sportRealDao = helper.getDao(SportReal.class);
    }

    /** The user's runs that began from start to end, oldest first. */
    public List<SportReal> getSportReal(User user, Date start, Date end) throws SQLException {
        // Run rows are filtered and sorted with Sport's column-name constants; SQL BETWEEN
        // includes both start and end.
        return sportRealDao.queryBuilder().orderBy(Sport.TIME, true).where().eq(Sport.USER_ID, user.getId())
                .and().between(Sport.TIME, start, end).query();
    }

    public SportReal getSportReal(int id) throws SQLException {
        return sportRealDao.queryForId(id);
    }

    /** All the user's runs, newest first. */
    public List<SportReal> getAllSportReal(User user) throws SQLException {
        return sportRealDao.queryBuilder().orderBy(Sport.TIME, false).where().eq(Sport.USER_ID, user.getId()).query();
    }

    /** The user's step records that began from start to end, newest first. */
    public List<Sport> getSportByTime(User user, Date start, Date end) throws SQLException {
        // The newest-first order matters: stat walks this list backwards to build its periods
        // oldest first.
        return sportDao.queryBuilder().orderBy(Sport.TIME, false).where().eq(Sport.USER_ID, user.getId())
                .and().between(Sport.TIME, start, end).query();
    }

    public List<SportStat1> getStatSportListByHour(User user, Date date) throws SQLException {
        // The day's start and end come from TimeUtil1, so the result has one entry for each hour
        // of that day that holds records.
        return stat(getSportByTime(user, TimeUtil1.getDateStart(date), TimeUtil1.getDateEnd(date)), Calendar.HOUR_OF_DAY);
    }

    public List<SportStat1> getSportStatListByDay(User user, Date start, Date end) throws SQLException {
        return stat(getSportByTime(user, start, end), Calendar.DATE);
    }

    public List<SportStat1> getStatSportListByWeek(User user, Date start, Date end) throws SQLException {
        return stat(getSportByTime(user, start, end), Calendar.WEEK_OF_YEAR);
    }

    public List<SportStat1> getStatSportListByMonth(User user, Date start, Date end) throws SQLException {
        return stat(getSportByTime(user, start, end), Calendar.MONTH);
    }

    public int getAllStepOfDay(User user, Date date) throws SQLException {
        int step = 0;
        // Adds up every record of the day, so a day with no records gives 0.
        for (Sport sport : getSportByTime(user, TimeUtil1.getDateStart(date), TimeUtil1.getDateEnd(date))) {
            step += sport.getStepCount();
        }
        return step;
    }

    /** The step count saved for today; 0 once the day has changed. */
    public Integer getPace(Context context) {
        // With nothing saved, the default "" splits to one element, so the length check fails and
        // 0 is returned.
        String[] saved = SharePreferencesUtil.getValueByKey(context, PACE, "").split(",");
        // Matches only when the saved day start equals today's start. For example, "X,1234" gives
        // 1234 when X is today's start, and 0 after midnight once X is yesterday's.
        // Integer.valueOf throws if the part after the comma isn't a number.
        if (saved.length == 2 && saved[0].equals(String.valueOf(TimeUtil1.getDateStart(new Date()).getTime()))) {
            return Integer.valueOf(saved[1]);
        }
        return 0;
    }

    public void savePace(Context context, Integer stepCount) {
        SharePreferencesUtil.setValueAtKey(context, PACE, TimeUtil1.getDateStart(new Date()).getTime() + "," + stepCount);
    }

    /** The user's step records that the server has and Google Fit has not yet. */
    public List<Sport> getGoogleFitSport(User user) throws SQLException {
        // The Google Fit flag's column is named by the literal "googlefitSync" rather than by a
        // constant; only records already sent to the server qualify.
        return sportDao.queryBuilder().orderBy(Sport.TIME, true).where().eq(Sport.USER_ID, user.getId())
                .and().eq(Sport.SYNC, true).and().eq("googlefitSync", false).query();
    }

    public List<Sport> getUnSyncSport(User user) throws SQLException {
        return sportDao.queryBuilder().orderBy(Sport.TIME, true).where().eq(Sport.USER_ID, user.getId())
                .and().eq(Sport.SYNC, false).query();
    }

    /**
     * Marks the records as sent one step on: first to the server (sync), then to Google Fit
     * (googlefitSync).
     */
    public void setSportSynced(List<Sport> sports) throws SQLException {
        // The order of steps matters: sync is read before it is set. A record that hasn't been
        // sent is only marked as sent to the server, and one already sent is also marked as sent
        // to Google Fit. So the same list passed twice moves a fresh record through both stages.
        for (Sport sport : sports) {
            if (sport.getSync()) {
                sport.setGooglefitSync(true);
            }
            sport.setSync(true);
            sportDao.update(sport);
        }
    }

    public List<SportReal> getUnSyncRealSport() throws SQLException {
        // There is no user filter here: unsent runs of every user are returned.
        return sportRealDao.queryBuilder().orderBy(Sport.TIME, true).where().eq(Sport.SYNC, false).query();
    }

    public void setRealSportSynced(List<SportReal> reals) throws SQLException {
        for (SportReal real : reals) {
            real.setSync(true);
            sportRealDao.update(real);
        }
    }

    /**
     * Sums the records by the period that the calendar field names (an hour, day, week or month),
     * oldest period first.
     */
    private static List<SportStat1> stat(List<Sport> sports, int field) {
        List<SportStat1> stats = new ArrayList<>();
        // Walks from the end because getSportByTime returns newest first, so periods are added
        // oldest first. A record joins the last period only when its period start is equal to it,
        // so the grouping depends on that sort order. For example, with HOUR_OF_DAY, records at
        // 09:10, 09:40 and 10:05 give two entries: 09:00 (two records summed) and 10:00. An empty
        // list gives an empty result.
        for (int i = sports.size() - 1; i >= 0; i--) {
            Sport sport = sports.get(i);
            Date start = periodStart(sport.getStartTime(), field);
            SportStat1 stat = stats.isEmpty() ? null : stats.get(stats.size() - 1);
            if (stat == null || !stat.startTime.equals(start)) {
                stat = new SportStat1();
                stat.startTime = start;
                stats.add(stat);
            }
            // step and allstep get the same sum here.
            stat.step += sport.getStepCount();
            stat.allstep += sport.getStepCount();
            // A missing time, distance or calorie counts as 0 instead of failing the sum.
            stat.time += sport.getTime() == null ? 0 : sport.getTime();
            stat.distance += sport.getDistance() == null ? 0 : sport.getDistance();
            stat.calorie += sport.getCalorie() == null ? 0 : sport.getCalorie();
        }
        return stats;
    }

    /** Where the hour, day, week or month (the calendar field) that holds the date begins. */
    static Date periodStart(Date date, int field) {
        // Uses the default time zone and locale, so period edges and the first day of the week
        // follow the device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Only the hour periods keep the hour of the day; days, weeks and months start at
        // midnight.
        if (field != Calendar.HOUR_OF_DAY) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (field == Calendar.WEEK_OF_YEAR) {
            // Moves back to the week's first day within the same week. For example, Wednesday
            // 14:35 becomes Sunday 00:00 of that week where weeks start on Sunday, or Monday 00:00
            // where they start on Monday.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (field == Calendar.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }
}
