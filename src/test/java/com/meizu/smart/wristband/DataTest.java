/*
 * Checks the app's local data layer against Robolectric's SQLite, one fresh database per test.
 * Most tests first call loggedIn, which stores a login phone and a user row; the DB*Api classes
 * then resolve "the login user" from that phone. Rows are written through the APIs or straight
 * through DAOs. Reads, per-hour, per-day, per-week and per-month sums, and derived values are then
 * asserted against totals worked out by hand. The static helpers PHONE, loggedIn and at are also
 * used by MainScreenTest.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meizu.smart.wristband.constant.Sex;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.Sport;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.BtDevServer;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer;
import com.meizu.smart.wristband.models.database.servers.OtherServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.models.newwork.response.AimSetdata;
import com.meizu.smart.wristband.models.newwork.response.Logindata;
import com.meizu.smart.wristband.models.newwork.response.MacInfo;
import com.meizu.smart.wristband.models.newwork.response.ParamSetdata;
import com.meizu.smart.wristband.models.newwork.response.UserInfodata;
import com.meizu.smart.wristband.servers.DBHeartRateApi;
import com.meizu.smart.wristband.servers.DBLocationApi;
import com.meizu.smart.wristband.servers.DBSleepApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.utils.TimeUtil1;
import com.meizu.smart.wristband.utils.TimeUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The local data jobs, through the app's DB APIs on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * MainScreenTest uses the same number to look up the server-side account.
     */
    static final String PHONE = "13800000000";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Clears the cached static helper so the next getDataBaseHelper call builds a new one on
        // this test's database; otherwise the rows and state of an earlier test would carry over.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
    }

    /** Logs PHONE in and saves a user 180 cm and 60 kg, as a login answer would. */
    static User loggedIn(Context context) throws Exception {
        // Saving this login phone is what getLoginUser keys on; with a different phone it returns
        // null, as the login test shows.
        new LoginInfoServer(context).saveLoginInfo(PHONE, "");
        Logindata login = new Logindata();
        login.info = new UserInfodata();
        // The height is parsed and truncated, so "180.5" is stored as 180, just as "172.9" becomes
        // 172 below.
        login.info.height = "180.5";
        login.info.weight = "60";
        login.info.nickname = "Runner";
        // Code 2 is read back as Sex.FEMALE.
        login.info.sexCode = 2;
        new UserInfoServer(context).saveUserInfo(context, PHONE, login);
        return DBUserApi.getLoginUser(context);
    }

    /**
     * Returns today minus daysAgo days at hour:minute:00.000, for example at(1, 7, 2) is yesterday
     * 07:02:00.000. Zeroing seconds and milliseconds makes two calls with the same arguments
     * produce equal Dates, which the equality asserts rely on.
     */
    static Date at(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Test
    public void loginAnswerIsStoredForTheLoginUser() throws Exception {
        new LoginInfoServer(context).saveLoginInfo(PHONE, "");
        Logindata login = new Logindata();
        login.info = new UserInfodata();
        login.info.height = "172.9";
        login.info.weight = "65";
        login.info.sexCode = 2;
        login.aim = new AimSetdata();
        login.aim.sportAim = 8000;
        login.aim.sleepAim = "420";
        login.set = new ParamSetdata();
        login.set.distanceUnit = "0";
        login.set.weightUnit = "1";
        MacInfo band = new MacInfo();
        band.mac = "AA:BB:CC:DD:EE:FF";
        band.manufCode = 52;
        MacInfo blank = new MacInfo();
        // The blank MacInfo has no mac, and only the one real band ends up stored as a device.
        login.mac = Arrays.asList(band, blank);
        new UserInfoServer(context).saveUserInfo(context, PHONE, login);

        User user = DBUserApi.getLoginUser(context);
        assertEquals(PHONE, user.getId());
        assertEquals(172, (int) user.getHeight());
        assertEquals(Sex.FEMALE, user.getSex());
        assertFalse(user.isEmpty());
        assertEquals("8000", DBUserApi.getSportAim(context));
        assertEquals("420", DBUserApi.getSleepAim(context));
        assertEquals("0", DBUserApi.getLengthUnit(context));
        assertEquals("1", DBUserApi.getWeightUnit(context));
        List<BtDev> devices = new BtDevServer(context).getAllDevice(user);
        assertEquals(1, devices.size());
        // Manufacturer code 52 yields the product name "B521" and the code "052", zero-padded to
        // three digits.
        assertEquals("B521", devices.get(0).getProductorname());
        assertEquals("052", devices.get(0).getProductor());

        user.setNickname("Walker");
        // storeInfo writes the edited user back, and the next getLoginUser reads the new nickname.
        new UserInfoServer(context).storeInfo(user);
        assertEquals("Walker", DBUserApi.getLoginUser(context).getNickname());

        // Switching the login phone to one with no stored user makes the lookup come back empty.
        new LoginInfoServer(context).saveLoginInfo("13900000000", "");
        assertNull(DBUserApi.getLoginUser(context));
    }

    @Test
    public void bandSettingsReadDefaultsThenWhatWasStored() throws Exception {
        User user = loggedIn(context);
        // Before anything is saved, every getter returns its default string; the alarm list is a
        // single empty entry.
        assertArrayEquals(new String[] {""}, DBUserApi.getAlarmString(context));
        assertEquals("4,0800,2200", DBUserApi.getHandupString(context));
        assertEquals("060,0900,1800,0", DBUserApi.getLongSitString(context));
        assertEquals("1", DBUserApi.getHeartRateMonitoringString(context));
        assertEquals("00", DBUserApi.getAlertSmsString(context));
        assertEquals("0-0-0-0-0-0-0-0-0-0", DBUserApi.getSmartString(context));
        assertEquals("10000", DBUserApi.getSportAim(context));
        assertEquals("480", DBUserApi.getSleepAim(context));
        assertEquals("01", DBUserApi.getGoalRemindString(context));
        assertEquals("00", DBUserApi.getAntLostString(context));

        // The two alarms are separated by ';', so the getter later splits them into 2 entries.
        DBUserApi.saveAlarmString(context, "1,1,0730,1111100,1;2,0,0900,0000011,1", false);
        DBUserApi.saveHandupString(context, "1,0700,2300", false);
        DBUserApi.saveLongSitString(context, "030,0800,2000,1", false);
        DBUserApi.saveHeartRateMonitoringString(context, "0", false);
        DBUserApi.setOtherInfo(context, Other.Type.smart, "1-1-0-0-0-0-0-0-0-0");
        DBUserApi.setOtherInfo(context, Other.Type.sportAim, "12000");
        assertEquals(2, DBUserApi.getAlarmString(context).length);
        assertEquals("1,0700,2300", DBUserApi.getHandupString(context));
        assertEquals("030,0800,2000,1", DBUserApi.getLongSitString(context));
        assertEquals("0", DBUserApi.getHeartRateMonitoringString(context));
        assertEquals("1-1-0-0-0-0-0-0-0-0", DBUserApi.getSmartString(context));
        assertEquals("12000", DBUserApi.getSportAim(context));

        // A hand-up value too short to read falls back to the default; a stored change waits for the server.
        DBUserApi.saveHandupString(context, "1", false);
        assertEquals("4,0800,2200", DBUserApi.getHandupString(context));
        // The hand-up row written by the save above is still unsynced.
        Other handsUp = new OtherServer(context).getOther(user, Other.Type.handsUp);
        assertFalse(handsUp.getSync());
        handsUp.setSync(true);
        // Passing the Other object itself stores its sync flag, which reads back as true.
        DBUserApi.setOtherInfo(context, handsUp);
        assertTrue(new OtherServer(context).getOther(user, Other.Type.handsUp).getSync());
    }

    @Test
    public void sportIsSummedByHourDayWeekAndMonthAndSplitIntoSessions() throws Exception {
        User user = loggedIn(context);
        // Today's records are 08:00–08:10 with 600 steps, 08:15–08:25 with 400 and 18:00–18:10
        // with 50. One more record of 3000 steps sits 40 days back.
        DBSportApi.insert(context, at(0, 8, 0), at(0, 8, 10), "600", "1", user.getHeight(), user.getWeight(), 0);
        DBSportApi.insert(context, at(0, 8, 15), at(0, 8, 25), "400", "1", user.getHeight(), user.getWeight(), 0);
        DBSportApi.insert(context, at(0, 18, 0), at(0, 18, 10), "50", "1", user.getHeight(), user.getWeight(), 0);
        DBSportApi.insert(context, at(40, 9, 0), at(40, 9, 10), "3000", "1", user.getHeight(), user.getWeight(), 0);
        // Inserting the 08:00 interval again, with a last argument of 2, returns an empty result.
        assertTrue(DBSportApi.insert(context, at(0, 8, 0), at(0, 8, 10), "600", "1", 180, 60, 2).isEmpty());

        // Only the hours that have steps appear: 08h = 600 + 400 = 1000 and 18h = 50.
        List<SportStat1> hours = DBSportApi.statSportByHour(context, at(0, 12, 0));
        assertEquals(2, hours.size());
        assertEquals(1000, hours.get(0).allstep);
        assertEquals(50, hours.get(1).allstep);
        assertEquals(1050, DBSportApi.getStepOfDay(context, new Date()));

        // Only days with data come back, oldest first: 3000 from 40 days ago, then today's 1050.
        List<SportStat1> days = DBSportApi.statSportByDay(context, at(60, 0, 0), at(0, 23, 59));
        assertEquals(2, days.size());
        assertEquals(3000, days.get(0).step);
        assertEquals(1050, days.get(1).step);
        // With null bounds the best day across all data is returned, which is the 3000-step day.
        assertEquals(3000, DBSportApi.getBestSportByDay(context, null, null).step);
        List<SportStat1> months = DBSportApi.statSportByMonth(context, at(60, 0, 0), at(0, 23, 59));
        // A day 40 days back always falls in an earlier month, so the last month bucket holds only
        // today's 1050.
        assertEquals(1050, months.get(months.size() - 1).step);
        // Today and 40 days ago are always in different weeks, so two week entries come back.
        assertEquals(2, DBSportApi.statSportByWeek(context, at(60, 0, 0), at(0, 23, 59)).size());

        // The 18:00 walk is its own session, too short to show; the morning ones join.
        List<DBSportApi.SportItem> sessions = DBSportApi.splitSport(context,
                DBSportApi.getSportList(context, TimeUtil1.getDateStart(new Date()), TimeUtil1.getDateEnd(new Date())));
        assertEquals(1, sessions.size());
        // The two morning records merge into one session of 600 + 400 = 1000 steps.
        assertEquals(1000, sessions.get(0).step);
        assertEquals(at(0, 8, 0), sessions.get(0).startTime);
        // 1000 steps at 180 cm is about 600 m, the same 0.6 m per step as the 10000-step case in
        // formulasAndComparisonTexts.
        assertEquals(600f, sessions.get(0).distance, 0.5f);
        // a lone record with no stored time counts as 5 seconds
        Sport lone = new Sport();
        lone.setStartTime(at(0, 9, 0));
        lone.setEndTime(at(0, 9, 10));
        lone.setStepCount(500);
        assertEquals(5, DBSportApi.splitSport(context, Arrays.asList(lone)).get(0).duration);
    }

    @Test
    public void formulasAndComparisonTexts() {
        // At 180 cm, 10000 steps give 6000 m, which is 0.6 m per step.
        assertEquals(6000f, DBSportApi.getDistanceByStep(10000, 180), 0.01f);
        assertEquals(563.3f, DBSportApi.getCalorie(60, 6000), 0.1f);
        // A zero second argument yields 0 rather than a division result.
        assertEquals(0, DBSportApi.getPace(5000, 0), 0);
        // Distances below the comparison threshold get a fixed tip string; 999 m is one such
        // distance.
        assertEquals(context.getString(R.string.mz_distance_tip1), DBSportApi.getDistanceTipByDis(context, 999));
        // 42195 / 42195 = 1.00 times the 42,195 m reference.
        assertEquals("1.00 times 42,195 m", DBSportApi.getDistanceTipByDis(context, 42195));
        // 250 / 81 = 3.086, which is shown as 3.09 times the 81 kcal reference.
        assertEquals("3.09 times 81 kcal", DBSportApi.getCalorieTipByCal(context, 250));
    }

    @Test
    public void runsKeepTheirTrackAndHeartRates() throws Exception {
        User user = loggedIn(context);
        List<Location1> track = new ArrayList<>();
        // Three track points, yesterday at 07:01, 07:02 and 07:03, with x stepping by 0.001 each
        // time.
        for (int i = 0; i < 3; i++) {
            Location1 point = new Location1();
            point.setTime(at(1, 7, 1 + i));
            point.setX(116.3f + i / 1000f);
            point.setY(39.9f);
            point.setSpeed(3f);
            track.add(point);
        }
        List<HeartRate> heart = new ArrayList<>();
        // Two readings inside the run: (120 + 141) / 2 = 130.5, which is truncated to 130 below.
        for (int value : new int[] {120, 141}) {
            HeartRate rate = new HeartRate();
            rate.setTime(at(1, 7, 2));
            rate.setValue(value);
            heart.add(rate);
        }
        assertTrue(DBSportApi.insertRealSport(context, user, at(1, 7, 0), at(1, 7, 30), 250f, 3000, 600, 10,
                3500, track, heart, 1));

        SportReal run = DBSportApi.getAllRunSport(context).get(0);
        assertEquals(130, (int) run.getAvgHeart());
        assertEquals(3000, (int) DBSportApi.getRunSport(context, run.getId()).getDistance());
        assertEquals(3, DBLocationApi.getLocations(context, run.getStartTime(), run.getEndTime()).size());
        // The 08:00–09:00 window holds none of the 07:01–07:03 points.
        assertEquals(0, DBLocationApi.getLocations(context, at(1, 8, 0), at(1, 9, 0)).size());
        assertEquals(130, DBHeartRateApi.getAvgHeartRate(DBHeartRateApi.getHeartRate(context, at(1, 0, 0), at(1, 23, 0))));
        // The same run coming back from the server is not stored twice; another one is.
        assertFalse(DBSportApi.isValidRaiSportData(context, user, "20000101000000", "20000101000500", 0));
        // The run's first and last point times, formatted the way server data arrives (UTC,
        // timeFormat9), for the duplicate check.
        String first = TimeUtil2.getUtcString(SystemContant.timeFormat9, at(1, 7, 1));
        String last = TimeUtil2.getUtcString(SystemContant.timeFormat9, at(1, 7, 3));
        assertFalse(DBSportApi.isValidRaiSportData(context, user, first, last, 3));
        assertTrue(DBSportApi.isValidRaiSportData(context, user, "20000101000000", "20000101000500", 5));
    }

    /**
     * Creates a sleep row directly through the DAO, so the reads below see exactly these
     * durations.
     */
    private Sleep sleep(User user, Date start, Date end, int total, int deep) throws Exception {
        Sleep sleep = new Sleep();
        sleep.setUser(user);
        sleep.setStartTime(start);
        sleep.setEndTime(end);
        sleep.setTotalDuration(total);
        sleep.setDeepDuration(deep);
        DatabaseHelper.getDataBaseHelper(context).getDao(Sleep.class).create(sleep);
        return sleep;
    }

    @Test
    public void sleepAndHeartRateReadsAndStats() throws Exception {
        User user = loggedIn(context);
        // Last night 23:00–07:00 (480 min, 120 deep), a 13:00 nap (40), a night three days back
        // (420, 100 deep), and a 01:00–23:59 block today (1400).
        sleep(user, at(1, 23, 0), at(0, 7, 0), 480, 120);
        Sleep nap = sleep(user, at(0, 13, 0), at(0, 13, 40), 40, 0);
        sleep(user, at(3, 23, 30), at(2, 6, 30), 420, 100);
        sleep(user, at(0, 1, 0), at(0, 23, 59), 1400, 0);

        // Among today's rows, the 480-minute night is returned as the main sleep, not the nap or
        // the 1400-minute block.
        assertEquals(480, (int) DBSleepApi.getMainSleep(context, new Date()).getTotalDuration());
        // No row ends yesterday; last night's sleep starts yesterday at 23:00, yet it does not
        // count for yesterday.
        assertNull(DBSleepApi.getMainSleep(context, at(1, 12, 0)));
        assertEquals(40, (int) DBSleepApi.getSleepByID(context, nap.getId()).getTotalDuration());
        List<Sleep> days = DBSleepApi.getStatSleepByDay(context, at(5, 0, 0), at(0, 23, 59));
        // The rows group by the day each one ends: two days back has 420, and today has 480 + 40 +
        // 1400 = 1920.
        assertEquals(2, days.size());
        assertEquals(420, (int) days.get(0).getTotalDuration());
        assertEquals(1920, (int) days.get(1).getTotalDuration());
        int deep = 0;
        // Month entries can be null; the deep total is 120 + 100 + 0 + 0 = 220 however the days
        // split across months.
        for (Sleep month : DBSleepApi.getStatSleepByMonth(context, at(5, 0, 0), at(0, 23, 59))) {
            deep += month == null ? 0 : month.getDeepDuration();
        }
        assertEquals(220, deep);

        // A static reading of 70 is saved now, and an all-day reading of 60 is placed at 00:05
        // today, so each type has one row for the day.
        DBHeartRateApi.saveStaticHeartRate(context, 70);
        HeartRate allDay = new HeartRate();
        allDay.setUser(user);
        allDay.setTime(at(0, 0, 5));
        allDay.setValue(60);
        allDay.setType(HeartRate.TYPE_ALLDAY);
        DatabaseHelper.getDataBaseHelper(context).getDao(HeartRate.class).create(allDay);
        assertEquals(70, (int) DBHeartRateApi.getStaticHeartRateByDay(context, new Date()).get(0).getValue());
        assertEquals(1, DBHeartRateApi.getAlldayHeartRateByDay(context, new Date()).size());
        List<HeartRate> today = DBHeartRateApi.getHeartRateByDay(context, new Date());
        // Today's combined readings are 70 and 60, so the maximum is 70, the minimum 60 and the
        // average (70 + 60) / 2 = 65.
        assertEquals(70, DBHeartRateApi.getMaxHeartRate(today));
        assertEquals(60, DBHeartRateApi.getMinHeartRate(today));
        assertEquals(65, DBHeartRateApi.getAvgHeartRate(today));
        // The 00:05 all-day reading is the earliest stored heart-rate time.
        assertEquals(at(0, 0, 5), DBHeartRateApi.getFirstHeartTime(context));
    }
}
