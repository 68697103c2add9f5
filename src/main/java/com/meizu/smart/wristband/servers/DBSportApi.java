/*
 * Static helpers that link the screens to the sport tables of the logged-in user. They read raw
 * step records, runs and daily, hourly, weekly and monthly statistics through SportServer and
 * UserInfoServer. They turn steps into distance and calories, and total lists of records. They
 * pick tip strings for a distance or a calorie figure, and merge raw step records into sessions.
 * They also store step records from the band and runs from the server. getDistanceByStep feeds
 * getCalorie, both in splitSport and in insert, so the two always use the same step-length rule.
 * The query methods catch SQLException, print it and return null, 0 or the list built so far
 * rather than throw.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.Sport;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.SportServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.database.statobjects.SportStat1;
import com.meizu.smart.wristband.utils.TimeUtil1;
import com.meizu.smart.wristband.utils.TimeUtil2;

import dolphin.tools.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DBSportApi {

    /**
     * One merged session produced by splitSport. Duration is in seconds and distance is in meters.
     */
    public static class SportItem {
        public Date startTime;
        public Date endTime;
        /**
         * splitSport adds 5 for each record that has no time, then raises the total to at least
         * 60.
         */
        public int duration;
        public int step;
        public float distance;
        public float calorie;
    }

    /**
     * The step length is height/3, divided by 100 to get meters. With height 170 a step is 0.5667
     * m, so 1000 steps give about 566.7. The result is a float and is not rounded.
     */
    public static float getDistanceByStep(long step, int height){
        double number = (double) height/3.0;
        double stepDistance = number/100.0;
        float distance = (float) (stepDistance * step);
        return distance;
    }

    /**
     * The distance is turned into kilometres before it is multiplied by the weight. For weight 60
     * and 566.7 m: 2.21 * 60 * 0.708 * 0.5667 ≈ 53.2.
     */
    public static float getCalorie(double weight, float allDistance){
        float calorie = (float) (2.21 * weight * 0.708 * (allDistance / 1000.0));
        return calorie;
    }

    /**
     * The result is distance per second times 1000. For 1500 over 600 seconds this gives 2500. A
     * zero time gives 0 instead of dividing by zero.
     */
    public static double getPace(double alldistance, int seconds) {
        if (seconds == 0) return 0;
        return ((double) alldistance / (double) seconds) * 1000.0;
    }

    /**
     * Returns the day with the most steps in the range, or null when there are no days. The list
     * may hold the zero-step entry that statSportByDay adds for today. That entry sorts last
     * unless every day has zero steps.
     */
    public static SportStat1 getBestSportByDay(Context context, Date startDay_, Date endDay_) {
        List<SportStat1> list = statSportByDay(context, startDay_, endDay_);
        if (list == null || list.size() ==0) {
            return null;
        }
        //sort
        Collections.sort(list, new Comparator<SportStat1>() {
            @Override
            public int compare(SportStat1 o1, SportStat1 o2) {
                // Descending by step. Collections.sort is stable, so among tied days the one that
                // came first in the list wins.
                return o2.step - o1.step;
            }
        });
        return list.get(0);

    }

    //获取历史运动记录
    public static List<SportReal> getRunSport(Context context, Date startDay_, Date endDay_) {
        // Returns null when the query throws; callers must handle null as well as an empty list.
        try {
            SportServer sportServer = new SportServer(context);
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            List<SportReal> sportList = sportServer.getSportReal(loginUser, startDay_, endDay_);
            return sportList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    //获取Sport
    public static List<Sport> getSportList(Context context, Date startDay_, Date endDay_){
        try {
            SportServer sportServer = new SportServer(context);
            // The user comes from DBUserApi, while the neighbouring methods ask UserInfoServer
            // directly.
            User loginUser = DBUserApi.getLoginUser(context);
            List<Sport> spList = sportServer.getSportByTime(loginUser, startDay_, endDay_);
            return spList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取所有记录
    public static List<SportReal> getAllRunSport(Context context) {
        try {
            SportServer sportServer = new SportServer(context);
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            List<SportReal> sportList = sportServer.getAllSportReal(loginUser);
            return sportList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取详细的记录
    public static SportReal getRunSport(Context context, Integer sportId) {
        try {
            SportServer sportServer = new SportServer(context);
            // sportId is unboxed, so it must not be null.
            return sportServer.getSportReal(sportId.intValue());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //统计每天运动数据
    public static List<SportStat1> statSportByDay(Context context, Date startDay_, Date endDay_) {
        List<SportStat1> sportList = null;
        try {
            // A null start means from the epoch and a null end means now, so passing two nulls
            // covers every record.
            if(startDay_ == null)
                startDay_ = new Date(0);
            if(endDay_ == null)
                endDay_ = new Date();

            SportServer sportServer = new SportServer(context);
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            sportList = sportServer.getSportStatListByDay(loginUser, startDay_, endDay_);
            // Logs the size of the list as it comes from the server, before the padding entry for
            // today is added.
            LogUtil.i("statSportByDay sportList.size() = " + sportList.size());

            if (sportList != null && sportList.size() > 0) {
                User loginUser1 = new UserInfoServer(context).getLoginUser();
                if (sportList != null && sportList.size() != 0) {
                    // The last element is treated as the latest day. When it is not today, an
                    // empty SportStat1 stamped with the current time is appended, so a chart built
                    // from the list still ends on today with zero steps.
                    Date lastTime = sportList.get(sportList.size() - 1).startTime;
                    Date now = Calendar.getInstance().getTime();
                    if (!TimeUtil1.isSameDay(lastTime, now)) {
                        SportStat1 statData = new SportStat1();
                        statData.startTime = Calendar.getInstance().getTime();
                        sportList.add(statData);
                        //数据缺少，模拟直接加入一个0的对象
                    }
                }

            }

            // Unlike the weekly and monthly versions, this returns an empty list as it is, rather
            // than null.
            return sportList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sportList;
    }
    //小时信息
    public static List<SportStat1> statSportByHour(Context context, Date date){
        try {
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();

            SportServer sportServer = new SportServer(context);
            // Only the one day of the given date is queried. There are no defaults here, so the
            // date is passed to the server as given.
            List<SportStat1> sportList = sportServer.getStatSportListByHour(loginUser, date);
            return sportList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    //统计每星期运动数据
    public static List<SportStat1> statSportByWeek(Context context, Date startDay_, Date endDay_){
        List<SportStat1> sportList = null;
        try {
            if(startDay_ == null)
                startDay_ = new Date(0);
            if(endDay_ == null)
                endDay_ = new Date();

            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            SportServer sportServer = new SportServer(context);
            sportList = sportServer.getStatSportListByWeek(loginUser, startDay_, endDay_);
            // An empty or null result gives null. A non-empty result is padded with a zero entry
            // when its last element is not in the current week.
            if (sportList != null && sportList.size() != 0) {
                //last time
                Date lastTime = sportList.get(sportList.size() - 1).startTime;
                Date now = Calendar.getInstance().getTime();
                if (!TimeUtil1.isSameWeek(lastTime, now)) {
                    SportStat1 statData = new SportStat1();
                    statData.startTime = Calendar.getInstance().getTime();
                    sportList.add(statData);
                }
                return sportList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<SportStat1> statSportByMonth(Context context, Date startDay_, Date endDay_){
        List<SportStat1> sportList = null;
        try {
            if(startDay_ == null)
                startDay_ = new Date(0);
            if(endDay_ == null)
                endDay_ = new Date();

            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            SportServer sportServer = new SportServer(context);
            sportList = sportServer.getStatSportListByMonth(loginUser, startDay_, endDay_);

            // Same padding as the weekly version, with a zero entry when the last element is not
            // in the current month. An empty result gives null.
            if (sportList != null && sportList.size() != 0) {
                //last time
                Date lastTime = sportList.get(sportList.size() - 1).startTime;
                Date now = Calendar.getInstance().getTime();
                if (!TimeUtil1.isSameMonth(lastTime, now)) {
                    SportStat1 statData = new SportStat1();
                    statData.startTime = Calendar.getInstance().getTime();
                    sportList.add(statData);
                }
                return sportList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取用户这天的步数
    public static int getStepOfDay(Context context, Date currentDate){
        SportServer sportServer;
        try {
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User loginUser = userInfoServer.getLoginUser();
            sportServer = new SportServer(context);

            // Returns 0 both when the day has no steps and when the query fails, so callers cannot
            // tell these apart.
            int step = sportServer.getAllStepOfDay(loginUser, currentDate);
            return step;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //计算所有的步数
    public static Integer statStep(List<Sport> sportList) {
        int step = 0;

        for (Sport sport : sportList) {
            step += sport.getStepCount();
        }

        return step;
    }
    //计算所有的距离
    public static float statDistance(List<Sport> sportList) {
        float distance = 0.0f;

        for (Sport sport : sportList) {
            distance += sport.getDistance();
        }

        return distance;
    }
    //计算卡诺里的消耗
    public static float statCalorie(List<Sport> sportList) {
        float calorie = 0.0f;

        for (Sport sport : sportList) {
            calorie += sport.getCalorie();
        }

        return calorie;
    }

    public static String getDistanceTipByDis(Context context, float _distance){
        // The distance is truncated to whole meters. The brackets are tested in rising order and
        // the first one that matches wins.
        int distance = (int)_distance;
        if(distance < 1000){
            // Below 1000 the tip string is returned as it is, with no value formatted in.
            return context.getResources().getString(R.string.mz_distance_tip1);
        }else if(distance < 1400){
            // Each tip above 1000 gets one double argument, the distance divided by that bracket's
            // reference figure. For example, 2000 falls in the bracket below 2100 and yields 2000
            // / 2016.0 ≈ 0.99.
            return String.format(context.getResources().getString(R.string.mz_distance_tip2),
                    distance/1290.0);
        }else if(distance < 1510){
            return String.format(context.getResources().getString(R.string.mz_distance_tip3),
                    distance/1492.0);
        }else if(distance < 1900){
            return String.format(context.getResources().getString(R.string.mz_distance_tip4),
                    distance/1524.0);
        }else if(distance < 2100){
            return String.format(context.getResources().getString(R.string.mz_distance_tip5),
                    distance/2016.0);
        }else if(distance < 2200){
            return String.format(context.getResources().getString(R.string.mz_distance_tip6),
                    distance/2155.0);
        }else if(distance < 2900){
            return String.format(context.getResources().getString(R.string.mz_distance_tip7),
                    distance/2235.0);
        }else if(distance < 3300){
            return String.format(context.getResources().getString(R.string.mz_distance_tip8),
                    distance/3058.0);
        }else if(distance < 3600){
            return String.format(context.getResources().getString(R.string.mz_distance_tip9),
                    distance/3420.0);
        }else if(distance < 4400){
            return String.format(context.getResources().getString(R.string.mz_distance_tip10),
                    distance/3776.0);
        }else if(distance < 5500){
            return String.format(context.getResources().getString(R.string.mz_distance_tip11),
                    distance/5000.0);
        }else if(distance < 9000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip12),
                    distance/8844.0);
        }else if(distance < 12000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip13),
                    distance/10000.0);
        }else if(distance < 17000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip14),
                    distance/16650.0);
        }else if(distance < 20000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip15),
                    distance/18000.0);
        }else if(distance < 23000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip16),
                    distance/21097.0);
        }else if(distance < 26000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip17),
                    distance/23100.0);
        }else if(distance < 30000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip18),
                    distance/28100.0);
        }else if(distance < 34000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip19),
                    distance/32700.0);
        }else if(distance < 38000){
            return String.format(context.getResources().getString(R.string.mz_distance_tip20),
                    distance/36900.0);
        }else {
            // Any distance of 38000 or more uses the last tip and is divided by 42195.
            return String.format(context.getResources().getString(R.string.mz_distance_tip21),
                    distance/42195.0);
        }
    }

    public static String getCalorieTipByCal(Context context, float _calorie){
        // Same scheme as the distance tips. The value is truncated to an int and the first
        // matching bracket wins. For example, 250 falls below 300 and gives 250 / 81.0 ≈ 3.09 for
        // tip3.
        int calorie = (int)_calorie;
        if(calorie < 13){
            // Below 13 the tip is returned with no formatted value.
            return context.getResources().getString(R.string.mz_carlorie_tip1);
        }else if(calorie < 100){
            return String.format(context.getResources().getString(R.string.mz_carlorie_tip2),
                    calorie/14.0);
        }else if(calorie < 300){
            return String.format(context.getResources().getString(R.string.mz_carlorie_tip3),
                    calorie/81.0);
        }else if(calorie < 700){
            return String.format(context.getResources().getString(R.string.mz_carlorie_tip4),
                    calorie/232.0);
        }else if(calorie < 1500){
            return String.format(context.getResources().getString(R.string.mz_carlorie_tip5),
                    calorie/586.0);
        }else {
            // From 1500 up, the value is divided by 9 instead of by a figure near the bracket.
            return String.format(context.getResources().getString(R.string.mz_carlorie_tip6),
                    calorie/9.0);
        }
    }

    public static Integer getTodayStep(Context context) {
        SportServer sportServer;
        try {
            sportServer = new SportServer(context);
            // Returns whatever SportServer.getPace gives for this context, or 0 when the query
            // throws.
            return sportServer.getPace(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void savePace(Context context, Integer stepCount) {
        SportServer sportServer;
        try {
            sportServer = new SportServer(context);
            // Hands the count to SportServer.savePace. A failure is only printed, so the caller is
            // not told.
            sportServer.savePace(context, stepCount);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges raw step records into sessions. A null or empty list gives null, and a list with no
     * session above 100 steps gives an empty list. The gap test compares each record's start with
     * the next record's end. This means the list is read newest first, with a session's end taken
     * from its first record and its start from its last record.
     */
    public static List<SportItem> splitSport(Context context, List<Sport> sportList){
        if(sportList == null || sportList.size() == 0) return null;
        List<SportItem> sportItemList = new ArrayList<SportItem>();

        // The user stays null if the lookup fails. Its height and weight are read below to fill in
        // distance and calories.
        User loginUser = null;
        try {
            UserInfoServer userInfoServer = new UserInfoServer(context);
            loginUser = userInfoServer.getLoginUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A single record becomes a session only when it has more than 100 steps.
        if(sportList.size() == 1){
            SportItem sportItem = new SportItem();
            sportItem.startTime = sportList.get(0).getStartTime();
            sportItem.endTime = sportList.get(0).getEndTime();
            // A record with no time counts as 5 seconds.
            sportItem.duration += sportList.get(0).getTime() == null ? 5 : sportList.get(0).getTime();
            sportItem.step += sportList.get(0).getStepCount();
            sportItem.distance += 0.0f;
            sportItem.calorie += 0.0f;
            if(sportItem.step > 100 ) {
                sportItemList.add(sportItem);
                return sportItemList;
            }
        }else {

            // preIndex marks the first record of the session still open.
            int preIndex = 0;
            for (int i = 0; i < sportList.size(); i++) {
                // The last record always closes the open session, whatever the gap to the record
                // before it.
                if(i == sportList.size() - 1){ //last
                    SportItem sportItem = new SportItem();
                    sportItem.startTime = sportList.get(i).getStartTime();
                    sportItem.endTime = sportList.get(preIndex).getEndTime();
                    for(int j = preIndex; j <= i; j++){
                        Sport sport = sportList.get(j);
                        sportItem.step += sport.getStepCount();
                        sportItem.duration += sport.getTime() == null ? 5 : sport.getTime();
                        sportItem.distance += 0.0f;
                        sportItem.calorie += 0.0f;
                    }
                    preIndex = i + 1;
                    if(sportItem.step > 100) {
                        sportItemList.add(sportItem);
                    }
                }else {
                    Sport firstSport = sportList.get(i);
                    Sport secSport = sportList.get(i + 1);
                    // A gap of more than ten minutes between this record's start and the next,
                    // older record's end closes the session. Example with records A 10:20–10:30, B
                    // 10:10–10:20 and C 9:30–9:40. At A the gap is 0, so nothing happens. At B the
                    // gap to C is 30 minutes, so A and B form one session from 10:10 to 10:30, and
                    // preIndex moves to C. C then closes alone as the last record.
                    if (firstSport.getStartTime().getTime() - secSport.getEndTime().getTime() > 10 * 60 * 1000) {
                        SportItem sportItem = new SportItem();
                        sportItem.endTime = sportList.get(preIndex).getEndTime();
                        sportItem.startTime = sportList.get(i).getStartTime();
                        for (int j = preIndex; j <= i; j++) {
                            Sport sport = sportList.get(j);
                            sportItem.duration += sport.getTime() == null ? 5 : sport.getTime();
                            sportItem.step += sport.getStepCount();
                            sportItem.distance += 0.0f;
                            sportItem.calorie += 0.0f;
                        }
                        // segments with too few steps are dropped, not merged into the next one
                        preIndex = i + 1;
                        if (sportItem.step > 100) {
                            sportItemList.add(sportItem);
                        }
                    }
                }
            }
        }
        // The sessions are finished only after all merging is done. Durations under a minute are
        // raised to 60 seconds. Distance comes from the merged steps and the user's height, and
        // calories from that distance and the user's weight.
        for(int i = 0; i < sportItemList.size(); i++){
            SportItem sportItem = sportItemList.get(i);
            if(sportItem.duration < 60){
                sportItem.duration = 60;
            }
            sportItem.distance = getDistanceByStep(sportItem.step,
                    loginUser.getHeight());
            sportItem.calorie = getCalorie(loginUser.getWeight(),
                    sportItem.distance);
        }
        return sportItemList;
    }

    /**
     * Stores the login user's steps of one record, from start to end; src 2 marks a record that
     * came from the server, so it is not sent back. A record already stored for that start is
     * left alone. Gives the Sports stored.
     */
    public static List<Sport> insert(Context context, Date start, Date end, String step, String state,
            Integer height, Integer weight, int src) throws SQLException {
        List<Sport> inserted = new ArrayList<Sport>();
        User user = DBUserApi.getLoginUser(context);
        if (start == null || end == null || user == null) {
            return inserted;
        }
        // A lookup from start to start finds a record already stored at that start time. The
        // method then returns an empty list without writing.
        if (new SportServer(context).getSportByTime(user, start, start).size() > 0) {
            return inserted;
        }
        Sport sport = new Sport();
        sport.setUser(user);
        sport.setStartTime(start);
        sport.setEndTime(end);
        // The duration is whole seconds between start and end, so a ten-minute record gets 600.
        sport.setTime((int) ((end.getTime() - start.getTime()) / 1000));
        // step and a non-empty state must be whole-number text, because Integer.valueOf throws
        // NumberFormatException otherwise. An empty state is stored as type 0. height and weight
        // are unboxed, so they must not be null.
        sport.setStepCount(Integer.valueOf(step));
        sport.setTypeCode(state.length() == 0 ? 0 : Integer.valueOf(state));
        float distance = getDistanceByStep(sport.getStepCount(), height);
        // The distance is cut to whole meters for storage. The calorie value still uses the
        // unrounded distance.
        sport.setDistance((int) distance);
        sport.setCalorie(getCalorie(weight, distance));
        sport.setSync(src == 2);
        sport.setGooglefitSync(false);
        sport.setAerobics(false);
        sport.setMode(1);
        DatabaseHelper.getDataBaseHelper(context).getDao(Sport.class).create(sport);
        inserted.add(sport);
        return inserted;
    }

    /**
     * A run from the server is stored when its track times (timeFormat9, UTC) read, the last is not
     * before the first, it has points, and no stored run of the user already holds that track.
     */
    public static boolean isValidRaiSportData(Context context, User user, String firstTime, String lastTime, int count) {
        // Either time failing to parse, an end before the start, or no points makes the run
        // invalid.
        Date first = TimeUtil2.getUTC9(firstTime);
        Date last = TimeUtil2.getUTC9(lastTime);
        if (first == null || last == null || last.before(first) || count <= 0) {
            return false;
        }
        // Looks at stored runs from one day before the first point up to the first point. A failed
        // query, which returns null, also rejects the run.
        List<SportReal> stored = getRunSport(context, TimeUtil1.getDateForOffset(first, Calendar.DATE, -1), first);
        if (stored == null) {
            return false;
        }
        for (SportReal real : stored) {
            // Any run in that window that ends at or after this track's last point counts as
            // already holding the track.
            if (!real.getEndTime().before(last)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a run that came from the server, its values as text and its track points as JSON
     * objects (longitude, latitude, direct, speed, time in timeFormat9, UTC).
     */
    public static boolean insertRealSport(Context context, User user, Date start, Date end, String calorie,
            String distance, String pace, String speed, String step, JSONArray locations,
            List<HeartRate> heartRates, int src) {
        List<Location1> points = new ArrayList<Location1>();
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            Location1 point = new Location1();
            // optDouble gives NaN for a missing longitude or latitude, while direct and speed fall
            // back to 0.
            point.setX((float) location.optDouble("longitude"));
            point.setY((float) location.optDouble("latitude"));
            point.setDirect((float) location.optDouble("direct", 0));
            point.setSpeed((float) location.optDouble("speed", 0));
            point.setTime(TimeUtil2.getUTC9(location.optString("time")));
            points.add(point);
        }
        // An empty calorie string becomes null. The other figures go through number, so they must
        // be whole-number text, and a decimal throws NumberFormatException.
        return insertRealSport(context, user, start, end, calorie.length() == 0 ? null : Float.valueOf(calorie),
                number(distance), number(pace), number(speed), number(step), points, heartRates, src);
    }

    private static Integer number(String value) {
        // Null or empty text maps to null; anything else must parse as an int.
        return value == null || value.length() == 0 ? null : Integer.valueOf(value);
    }

    /**
     * Stores a run with its track points and heart rates, all under the user; src 2 marks a run
     * that came from the server. False when the database fails.
     */
    public static boolean insertRealSport(Context context, User user, Date start, Date end, Float calorie,
            Integer distance, Integer pace, Integer speed, Integer step, List<Location1> locations,
            List<HeartRate> heartRates, int src) {
        try {
            DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(context);
            SportReal real = new SportReal();
            real.setUser(user);
            real.setStartTime(start);
            real.setEndTime(end);
            real.setCalorie(calorie);
            real.setDistance(distance);
            real.setPace(pace);
            real.setSpeed(speed);
            real.setStepCount(step);
            // The average is worked out from the list passed in before any row is written.
            real.setAvgHeart(DBHeartRateApi.getAvgHeartRate(heartRates));
            real.setSync(src == 2);
            // The run is written first, then its points and heart rates, each with the user set.
            // Each heart rate is marked as a run-time reading, and its sync flag follows src the
            // same way as the run's.
            helper.getDao(SportReal.class).create(real);
            if (locations != null) {
                for (Location1 location : locations) {
                    location.setUser(user);
                    helper.getDao(Location1.class).create(location);
                }
            }
            if (heartRates != null) {
                for (HeartRate heartRate : heartRates) {
                    heartRate.setUser(user);
                    heartRate.setType(HeartRate.TYPE_RUNTIME);
                    heartRate.setSync(src == 2);
                    helper.getDao(HeartRate.class).create(heartRate);
                }
            }
            return true;
        } catch (SQLException e) {
            // Any SQLException from any of the writes ends the loop and gives false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores one record of the band's step log, the ten minutes from dateTime, for the user; src 0
     * is the band. A record already stored for that time is left alone.
     */
    public static void saveData(Context context, Date dateTime, int step, int steptype, User user, int src) {
        try {
            // The end is ten minutes after dateTime. The step and step type are turned into text
            // for insert, and the height and weight come from the given user, which must not be
            // null. A SQLException is only printed.
            insert(context, dateTime, TimeUtil1.getDateForOffset(dateTime, Calendar.MINUTE, 10), "" + step,
                    "" + steptype, user.getHeight(), user.getWeight(), src);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
