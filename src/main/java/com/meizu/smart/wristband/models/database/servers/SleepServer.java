package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.BaseSleepState;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A user's sleeps, their sums by day, week and month, and the band's raw sleep states.
 */
public class SleepServer {

    private final Dao<Sleep, Integer> sleepDao;
    private final Dao<BaseSleepState, Integer> baseSleepStateDao;

    public SleepServer(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(context);
        sleepDao = helper.getDao(Sleep.class);
        baseSleepStateDao = helper.getDao(BaseSleepState.class);
    }

    /** The sleeps of the night before the date: begun from noon the day before to noon that day. */
    public List<Sleep> getAllSleepByDay(User user, Date date) throws SQLException {
        Date noon = TimeUtil1.getDateForOffset(TimeUtil1.getDateStart(date), Calendar.HOUR_OF_DAY, 12);
        return sleepDao.queryBuilder().orderBy(Sleep.TIME, true).where().eq(Sleep.USER_ID, user.getId()).and()
                .ge(Sleep.TIME, TimeUtil1.getDateForOffset(noon, Calendar.DATE, -1)).and().lt(Sleep.TIME, noon).query();
    }

    public Sleep getSleepByID(int id) throws SQLException {
        return sleepDao.queryForId(id);
    }

    public List<Sleep> getSleepStatByDay(User user, Date start, Date end) throws SQLException {
        return stat(user, start, end, Calendar.DATE);
    }

    public List<Sleep> getSleepStatByWeek(User user, Date start, Date end) throws SQLException {
        return stat(user, start, end, Calendar.WEEK_OF_YEAR);
    }

    public List<Sleep> getSleepStatByMonth(User user, Date start, Date end) throws SQLException {
        return stat(user, start, end, Calendar.MONTH);
    }

    public List<BaseSleepState> getUnsyncSleepState(User user) throws SQLException {
        return baseSleepStateDao.queryBuilder().orderBy(BaseSleepState.TIME, true).where()
                .eq(BaseSleepState.USER_ID, user.getId()).and().eq(BaseSleepState.SYNC, false).query();
    }

    public void setBaseSleepSynced(BaseSleepState state) throws SQLException {
        state.setSync(true);
        baseSleepStateDao.update(state);
    }

    /**
     * Sums the sleeps that ended from start to end by the period (day, week or month) of their end,
     * oldest first: each sum begins with its first sleep and ends with its last.
     */
    private List<Sleep> stat(User user, Date start, Date end, int field) throws SQLException {
        List<Sleep> stats = new ArrayList<>();
        Date period = null;
        Sleep stat = null;
        for (Sleep sleep : sleepDao.queryBuilder().orderBy("endTime", true).where().eq(Sleep.USER_ID, user.getId())
                .and().between("endTime", start, end).query()) {
            Date sleepPeriod = SportServer.periodStart(sleep.getEndTime(), field);
            if (stat == null || !sleepPeriod.equals(period)) {
                period = sleepPeriod;
                stat = new Sleep();
                stat.setStartTime(sleep.getStartTime());
                stat.setTotalDuration(0);
                stat.setDeepDuration(0);
                stat.setShallowDuration(0);
                stat.setWakeDuration(0);
                stats.add(stat);
            }
            stat.setEndTime(sleep.getEndTime());
            stat.setTotalDuration(stat.getTotalDuration() + value(sleep.getTotalDuration()));
            stat.setDeepDuration(stat.getDeepDuration() + value(sleep.getDeepDuration()));
            stat.setShallowDuration(stat.getShallowDuration() + value(sleep.getShallowDuration()));
            stat.setWakeDuration(stat.getWakeDuration() + value(sleep.getWakeDuration()));
        }
        return stats;
    }

    private static int value(Integer minutes) {
        return minutes == null ? 0 : minutes;
    }
}
