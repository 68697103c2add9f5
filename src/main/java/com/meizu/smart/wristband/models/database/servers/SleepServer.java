/*
 * Builds and reads a user's sleep data through four DAOs of the shared helper. addRecord turns
 * each band record into a raw code row under an unsynced BaseSleepState, and into minutes on a
 * Sleep and a SleepState, joining records whose start equals a stored end. The readers return
 * stored sleeps for one night, or unsaved Sleep objects that sum minutes by day, week or month.
 * The sync methods list raw states not yet flagged and flag them one at a time.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.BaseSleepState;
import com.meizu.smart.wristband.models.database.entity.BaseSleepStateCode;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.SleepState;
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
    private final Dao<BaseSleepStateCode, Integer> baseSleepStateCodeDao;
    private final Dao<SleepState, Integer> sleepStateDao;

    public SleepServer(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(context);
        sleepDao = helper.getDao(Sleep.class);
        baseSleepStateDao = helper.getDao(BaseSleepState.class);
        baseSleepStateCodeDao = helper.getDao(BaseSleepStateCode.class);
        sleepStateDao = helper.getDao(SleepState.class);
    }

    /** The sleeps of the night before the date: begun from noon the day before to noon that day. */
    public List<Sleep> getAllSleepByDay(User user, Date date) throws SQLException {
        // Noon is 12 hours after TimeUtil1.getDateStart(date). The ge and lt bounds make the
        // window half-open, so a sleep begun exactly at noon counts for the following date.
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
     * Stores a record of the band's sleep from start to end, unless a stored one holds start. Its
     * code continues the unsynced band state that ends at start, or begins one; its minutes
     * continue the sleep that ends at start, and that sleep's phase of the same state, or begin
     * them. Minutes awake count apart from the total asleep.
     */
    public void addRecord(User user, Date start, Date end, byte code, SleepState.State state) throws SQLException {
        // A stored raw state whose span, from its start up to but not including its end, holds
        // start means this record was added before. With one stored from 23:00 to 23:30, a start
        // of 23:10 is skipped, while a start of 23:30 goes on and extends it.
        if (baseSleepStateDao.queryBuilder().where().eq(BaseSleepState.USER_ID, user.getId()).and()
                .le(BaseSleepState.TIME, start).and().gt(BaseSleepState.END_TIME, start).countOf() > 0) {
            return;
        }
        // Whole minutes, cut down: a 90-second record counts 1 minute, and one under a minute
        // counts 0.
        int minutes = (int) ((end.getTime() - start.getTime()) / 60000);
        // Only an unsynced state is continued, so records after a sync begin a new raw state.
        BaseSleepState base = baseSleepStateDao.queryBuilder().where().eq(BaseSleepState.USER_ID, user.getId()).and()
                .eq(BaseSleepState.SYNC, false).and().eq(BaseSleepState.END_TIME, start).queryForFirst();
        if (base == null) {
            base = new BaseSleepState();
            base.setUser(user);
            base.setStartTime(start);
            base.setStateCyc(minutes);
            base.setStateNum(0);
            base.setSync(false);
            // Inserted before the update below, which only changes a stored row; stateCyc keeps
            // the minutes of this first record.
            baseSleepStateDao.create(base);
        }
        base.setEndTime(end);
        // stateNum counts the code rows under this state: 0 on creation, then one more for each
        // record.
        base.setStateNum(base.getStateNum() + 1);
        baseSleepStateDao.update(base);
        BaseSleepStateCode stateCode = new BaseSleepStateCode();
        stateCode.setBaseSleepState(base);
        stateCode.setValue(code);
        stateCode.setSync(false);
        baseSleepStateCodeDao.create(stateCode);

        // Matched on the exact end time, so a record starting even a millisecond after the sleep's
        // end begins a new Sleep.
        Sleep sleep = sleepDao.queryBuilder().where().eq(Sleep.USER_ID, user.getId()).and().eq("endTime", start).queryForFirst();
        if (sleep == null) {
            sleep = emptySleep(start);
            sleep.setUser(user);
            sleepDao.create(sleep);
        }
        sleep.setEndTime(end);
        // For example, deep from 23:00 to 23:10, deep from 23:10 to 23:20 and wake from 23:20 to
        // 23:30 make one Sleep from 23:00 to 23:30 with total 20, deep 20, shallow 0 and wake 10.
        if (state == SleepState.State.wake) {
            sleep.setWakeDuration(sleep.getWakeDuration() + minutes);
        } else {
            sleep.setTotalDuration(sleep.getTotalDuration() + minutes);
            if (state == SleepState.State.deep) {
                sleep.setDeepDuration(sleep.getDeepDuration() + minutes);
            } else {
                sleep.setShallowDuration(sleep.getShallowDuration() + minutes);
            }
        }
        sleepDao.update(sleep);
        // A phase grows only while the same state follows on. In the example, the two deep records
        // give one phase from 23:00 to 23:20 and the wake record a second phase.
        SleepState phase = sleepStateDao.queryBuilder().where().eq("sleep_id", sleep.getId()).and()
                .eq("endTime", start).and().eq("state", state).queryForFirst();
        if (phase == null) {
            phase = new SleepState();
            phase.setSleep(sleep);
            phase.setStartTime(start);
            phase.setState(state);
            sleepStateDao.create(phase);
        }
        phase.setEndTime(end);
        sleepStateDao.update(phase);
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
            // Sleeps are grouped by the key SportServer.periodStart gives for their end and the
            // field. A new sum starts whenever the key differs from the previous sleep's, so a key
            // seen again after another one would start a second sum.
            Date sleepPeriod = SportServer.periodStart(sleep.getEndTime(), field);
            if (stat == null || !sleepPeriod.equals(period)) {
                period = sleepPeriod;
                // Each sum takes its first sleep's start, and every later sleep in it moves its
                // end forward.
                stat = emptySleep(sleep.getStartTime());
                stats.add(stat);
            }
            stat.setEndTime(sleep.getEndTime());
            // If two sleeps with totals 300 and 60 share a key and the next one, with 420, has
            // another, the result is two sums of 360 and 420. Null minutes count as 0 through
            // value.
            stat.setTotalDuration(stat.getTotalDuration() + value(sleep.getTotalDuration()));
            stat.setDeepDuration(stat.getDeepDuration() + value(sleep.getDeepDuration()));
            stat.setShallowDuration(stat.getShallowDuration() + value(sleep.getShallowDuration()));
            stat.setWakeDuration(stat.getWakeDuration() + value(sleep.getWakeDuration()));
        }
        return stats;
    }

    /** A sleep from start with no minutes yet. */
    private static Sleep emptySleep(Date start) {
        Sleep sleep = new Sleep();
        // Zeros rather than nulls, so addRecord and stat can add to the counts without null
        // checks.
        sleep.setStartTime(start);
        sleep.setTotalDuration(0);
        sleep.setDeepDuration(0);
        sleep.setShallowDuration(0);
        sleep.setWakeDuration(0);
        return sleep;
    }

    private static int value(Integer minutes) {
        return minutes == null ? 0 : minutes;
    }
}
