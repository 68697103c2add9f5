/*
 * Queries and writes a user's HeartRate rows through one DAO. The two private of helpers build
 * every read: the first filters by user and sorts by time ascending, and the second adds a type
 * and a time range. The public readers only pick the type and the range, taking day bounds from
 * TimeUtil1. getUnSyncHeartRate lists rows not yet flagged, and setHeartRateSynced flags them one
 * at a time.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A user's heart rates: measured on demand (static), all day, or during a run; oldest first.
 */
public class HeartRateServer {

    private static final String USER_ID = "user_id";

    private final Dao<HeartRate, Integer> heartRateDao;

    public HeartRateServer(Context context) {
        try {
            // Wrapped as an unchecked error, so callers need not handle SQLException when
            // constructing, unlike the other servers here.
            heartRateDao = DatabaseHelper.getDataBaseHelper(context).getDao(HeartRate.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Where<HeartRate, Integer> of(User user) throws SQLException {
        // Returned as an open Where, so callers chain more and() conditions before query(), and
        // the time order applies to each such query.
        return heartRateDao.queryBuilder().orderBy(HeartRate.TIME, true).where().eq(USER_ID, user.getId());
    }

    private List<HeartRate> of(User user, Integer type, Date start, Date end) throws SQLException {
        // SQL BETWEEN includes both ends, so a rate taken exactly at start or end is returned.
        return of(user).and().eq(HeartRate.TPYE, type).and().between(HeartRate.TIME, start, end).query();
    }

    public List<HeartRate> getHeartRate(User user, Date start, Date end) throws SQLException {
        return of(user).and().between(HeartRate.TIME, start, end).query();
    }

    /** The static heart rates of the day of the date. */
    public List<HeartRate> getStaticHeartRate(User user, Date date) throws SQLException {
        return of(user, HeartRate.TYPE_STATIC, TimeUtil1.getDateStart(date), TimeUtil1.getDateEnd(date));
    }

    /** The static heart rates of the day of the date, up to the date. */
    public List<HeartRate> getStaticHeartRateByToday(User user, Date date) throws SQLException {
        // The upper bound is the date itself, so rates later that day are left out.
        return of(user, HeartRate.TYPE_STATIC, TimeUtil1.getDateStart(date), date);
    }

    /** The all-day heart rates of the day of the date, up to the date. */
    public List<HeartRate> getAlldayHeartRateToday(User user, Date date) throws SQLException {
        return of(user, HeartRate.TYPE_ALLDAY, TimeUtil1.getDateStart(date), date);
    }

    /** The all-day heart rates of the day of the date. */
    public List<HeartRate> getAlldayHeartRate(User user, Date date) throws SQLException {
        return of(user, HeartRate.TYPE_ALLDAY, TimeUtil1.getDateStart(date), TimeUtil1.getDateEnd(date));
    }

    public List<HeartRate> getRunHeartRate(User user, Date start, Date end) throws SQLException {
        return of(user, HeartRate.TYPE_RUNTIME, start, end);
    }

    /** The last count heart rates, oldest first. */
    public List<HeartRate> getCountHeartRate(User user, int count) throws SQLException {
        // The query takes the newest first with a limit, and the list is then reversed. For rates
        // at times 1 to 5 and count 3, the query gives 5, 4, 3 and the result is 3, 4, 5.
        List<HeartRate> last = heartRateDao.queryBuilder().orderBy(HeartRate.TIME, false).limit((long) count)
                .where().eq(USER_ID, user.getId()).query();
        Collections.reverse(last);
        return last;
    }

    public void createStaticRate(User user, Date time, Integer value) throws SQLException {
        HeartRate heartRate = new HeartRate();
        heartRate.setUser(user);
        heartRate.setTime(time);
        heartRate.setValue(value);
        heartRate.setType(HeartRate.TYPE_STATIC);
        heartRateDao.create(heartRate);
    }

    /** When the first heart rate was taken; null when there is none. */
    public Date getFirstHeartTime() throws SQLException {
        // No user filter applies here, so this is the earliest rate of any user.
        HeartRate first = heartRateDao.queryBuilder().orderBy(HeartRate.TIME, true).queryForFirst();
        return first == null ? null : first.getTime();
    }

    public List<HeartRate> getUnSyncHeartRate(User user) throws SQLException {
        // Still ordered by time, since it builds on of(user).
        return of(user).and().eq(HeartRate.SYNC, false).query();
    }

    public void setHeartRateSynced(HeartRate heartRate) throws SQLException {
        // The whole row is written back, so any other unsaved changes to the object are stored
        // too.
        heartRate.setSync(true);
        heartRateDao.update(heartRate);
    }
}
