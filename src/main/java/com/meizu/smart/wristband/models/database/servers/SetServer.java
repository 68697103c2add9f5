/*
 * Gives one getter or store method for each band setting, maps it to an Other.Type and passes the
 * work to OtherServer. The user is read once, from UserInfoServer.getLoginUser, when the object is
 * built. Every later call uses that same user, so a SetServer built before another login keeps
 * writing to the earlier account. Values go in and out as text, exactly as given.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.Other.Type;
import com.meizu.smart.wristband.models.database.entity.User;

import java.sql.SQLException;

/**
 * The band settings of the logged-in user, each kept as the Other row of its type. A getter gives
 * null while nothing is stored; each store takes whether the server already has the value.
 */
public class SetServer {

    private final OtherServer otherServer;
    /**
     * When getLoginUser gave null, OtherServer reads and writes the rows stored without a user.
     */
    private final User user;

    public SetServer(Context context) throws SQLException {
        otherServer = new OtherServer(context);
        user = new UserInfoServer(context).getLoginUser();
    }

    private String get(Type type) throws SQLException {
        Other other = otherServer.getOther(user, type);
        // A missing row gives null and so does a stored null value, so the two cannot be told
        // apart here.
        return other == null ? null : other.getValue();
    }

    private void store(Type type, String value, boolean sync) throws SQLException {
        // The sync flag is replaced on every store, so storing with false marks a value the server
        // had as unsent again.
        otherServer.createOrUpdate(user, type, value, sync);
    }

    public String getAlarmSet() throws SQLException {
        return get(Type.alarm);
    }

    public void storeAlarm(String value, boolean sync) throws SQLException {
        store(Type.alarm, value, sync);
    }

    public String getMusicSet() throws SQLException {
        return get(Type.music);
    }

    public void storeMusic(String value, boolean sync) throws SQLException {
        store(Type.music, value, sync);
    }

    public String getCallerSet() throws SQLException {
        return get(Type.caller);
    }

    public void storeCaller(String value, boolean sync) throws SQLException {
        store(Type.caller, value, sync);
    }

    public String getSedentarySet() throws SQLException {
        return get(Type.sedentary);
    }

    public void storeSedentary(String value, boolean sync) throws SQLException {
        store(Type.sedentary, value, sync);
    }

    public String getGoalRemind() throws SQLException {
        // Reads the aimSwich type, the same row storeAimSwich writes.
        return get(Type.aimSwich);
    }

    public void storeAimSwich(String value, boolean sync) throws SQLException {
        store(Type.aimSwich, value, sync);
    }

    public void storeUnitLength(String value, boolean sync) throws SQLException {
        store(Type.unit_length, value, sync);
    }

    public void storeUnitWeight(String value, boolean sync) throws SQLException {
        store(Type.unit_weight, value, sync);
    }

    public String getSmsSet() throws SQLException {
        return get(Type.sms);
    }

    public void storeSms(String value, boolean sync) throws SQLException {
        store(Type.sms, value, sync);
    }

    public String getHeartrateMonitorSet() throws SQLException {
        // Reads the heartrate type, the same row storeHeartRateMonitor writes.
        return get(Type.heartrate);
    }

    public void storeHeartRateMonitor(String value, boolean sync) throws SQLException {
        store(Type.heartrate, value, sync);
    }

    public String getAntLostSet() throws SQLException {
        return get(Type.antlost);
    }

    public String getFindPhoneSet() throws SQLException {
        return get(Type.findphone);
    }

    public String getTimeSet() throws SQLException {
        // Reads the dateDisplay type, the same row storeTimeDisplay writes.
        return get(Type.dateDisplay);
    }

    public void storeTimeDisplay(String value, boolean sync) throws SQLException {
        store(Type.dateDisplay, value, sync);
    }

    public String getVibrateSet() throws SQLException {
        // The type constant is spelled vibirate, and it must stay that way to match the names
        // stored in rows.
        return get(Type.vibirate);
    }

    public void storeVibrate(String value, boolean sync) throws SQLException {
        store(Type.vibirate, value, sync);
    }

    public String getHandupSet() throws SQLException {
        return get(Type.handsUp);
    }

    public void storeHandup(String value, boolean sync) throws SQLException {
        store(Type.handsUp, value, sync);
    }

    public String getSmartSet() throws SQLException {
        return get(Type.smart);
    }
}
