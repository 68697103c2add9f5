/*
 * Reads and writes the wristband's settings and per-user values, filling in a default the first
 * time each one is read. Most getters build a fresh SetServer or OtherServer for the given context
 * and read a stored string. If nothing is stored yet, they write a default and return it. Some
 * defaults for values read through SetServer are written back through setOtherInfo, which goes
 * through OtherServer for the login user. The rest go through a SetServer store method with
 * needSave false. An SQLException is printed and becomes null, false or an empty array. The last
 * sync time lives in shared preferences under "SYNC_TIME" rather than the database.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.util.Log;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.OtherServer;
import com.meizu.smart.wristband.models.database.servers.SetServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.utils.SharePreferencesUtil;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Stateless holder of static helpers: no fields, and each call builds its own server objects, so
 * calls can be made in any order.
 */
public class DBUserApi {
    /**
     * Returns false only when building SetServer or storing throws SQLException. A null alarm is
     * skipped without storing anything, yet still reports true. The StringBuilder only copies the
     * incoming string.
     */
    public static boolean saveAlarmString(Context context, String alarm,
            boolean needSave) {
        try {
            SetServer setServer = new SetServer(context);
            StringBuilder str = new StringBuilder();
            LogUtil.i("saveAlarmString = " + alarm);
            if(alarm != null) {
                str.append(alarm);
                setServer.storeAlarm(str.toString(),needSave);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String[] getAlarmString(Context context) {
        String alertStr = null;
        try {
            SetServer setInfoServer = new SetServer(context);
            alertStr = setInfoServer.getAlarmSet();
            LogUtil.i("getAlarmString = " + alertStr);
            if(alertStr != null) {
                // Only the first entry's field count is checked, and a failure discards the whole
                // stored string. For example "a,b,c,d,e;x" passes, while "a,b;c,d,e,f,g" is
                // rejected.
                String[] alarmStrs = alertStr.split(";");
                // each alarm entry is expected to hold 5 comma-separated fields
                if(alarmStrs[0].split(",").length != 5) {
                    alertStr = null;
                }
            }
            // A missing or rejected value becomes "", and "".split(";") gives a one-element array
            // holding "". Only the SQLException path returns a truly empty array.
            if(alertStr == null) {
                alertStr = "";
            }
            return alertStr.split(";");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new String[] {};
    }

    /**
     * On a first read with nothing stored, "00" is stored with needSave false and returned. On
     * SQLException the caller gets null rather than the default.
     */
    public static String getAlertSmsString(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String alertString = setServer.getSmsSet();
            if(alertString == null) {
                alertString = "00";
                setServer.storeSms("00",false);
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the sleepAim Other of the login user. getLoginUser returns null on its own
     * SQLException, and that null is passed on as the user.
     */
    public static String getSleepAim(Context context) {
        String alertString = null;
        try {
            OtherServer otherServer = new OtherServer(context);
            Other other = otherServer.getOther(getLoginUser(context), Other.Type.sleepAim);
            // A missing row is created with "480" and "480" is returned.
            if(other == null) {
                setOtherInfo(context, Other.Type.sleepAim, "480");
                return "480";
            }
            alertString = other.getValue();
            // A blank stored value falls through to return "480" without being rewritten. An
            // SQLException returns null instead of the default.
            if(!StringUtil.isBlank(alertString)) {
                return alertString;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return "480";
    }
    
    /**
     * 开启心率监测
     * @param context
     * @return
     */
    public static String getHeartRateMonitoringString(Context context) {
        // Same read-or-default pattern as getAlertSmsString, with default "1" stored with needSave
        // false.
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String alertString = setServer.getHeartrateMonitorSet();
            if(alertString == null) {
                alertString = "1";
                setServer.storeHeartRateMonitor("1",false);
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Passes needSave through to SetServer. An SQLException is only printed, so the caller cannot
     * tell whether the value was stored.
     */
    public static void saveHeartRateMonitoringString(Context context, String heartrate, boolean needSave) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            setServer.storeHeartRateMonitor(heartrate,needSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default "00" is stored with storeCaller and needSave false when nothing is set. Null is
     * returned on SQLException.
     */
    public static String getAlertCallString(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String alertString = setServer.getCallerSet();
            if(alertString == null) {
                alertString = "00";
                setServer.storeCaller("00",false);
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The read uses getGoalRemind, while the default "01" is written through storeAimSwich.
     */
    public static String getGoalRemindString(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String goalRemindStr = setServer.getGoalRemind();
            if(goalRemindStr == null) {
                goalRemindStr = "01";
                setServer.storeAimSwich("01",false);
            }
            return goalRemindStr;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The read goes through SetServer.getAntLostSet, but the default "00" is written through
     * setOtherInfo as the antlost Other of the login user, not through a SetServer store method.
     */
    public static String getAntLostString(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            Log.d("wxf_sql","getAntLostString server = " + setServer);
            String alertString = setServer.getAntLostSet();
            Log.d("wxf_sql","getAntLostString alertString = " + alertString);
            if(alertString == null) {
                alertString = "00";
                setOtherInfo(context, Other.Type.antlost, "00");
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result starts as null and is returned after the catch. An SQLException from building
     * SetServer or reading therefore yields null. A missing value yields "00", which is also saved
     * as the findphone Other.
     */
    public static String getFindPhoneString(Context context) {
        String tempString = null;
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            tempString = setServer.getFindPhoneSet();
            if(tempString == null) {
                tempString = "00";
                setOtherInfo(context, Other.Type.findphone, "00");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tempString;
    }

    /**
     * Default "0" is stored with storeTimeDisplay and needSave false.
     */
    public static String getDateDisplayString(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String showAsString = setServer.getTimeSet();
            if(showAsString == null) {
                showAsString = "0";
                setServer.storeTimeDisplay(showAsString,false);
            }
            return showAsString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Default vibration value "3" is stored with needSave false.
     */
    public static String getVibrationIntensity(Context context) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String alertString = setServer.getVibrateSet();
            if(alertString == null) {
                alertString = "3";
                setServer.storeVibrate(alertString,false);
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 久坐提醒
     * @param context
     * @return
     */
    public static String getLongSitString(Context context) {
        // The default is four comma-separated fields, "060,0900,1800,0". It is stored with
        // needSave false on first read.
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            String alertString = setServer.getSedentarySet();
            if(alertString == null) {
                alertString = "060,0900,1800,0";
                setServer.storeSedentary("060,0900,1800,0",false);
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 久坐提醒
     * @param context
     * @param longSit
     * @param needSave
     */
    public static void saveLongSitString(Context context, String longSit, boolean needSave) {
        // Counterpart of getLongSitString. The string is passed to storeSedentary unchanged, and
        // SQLException is only printed.
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            setServer.storeSedentary(longSit,needSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getFindPhoneString: null on SQLException, otherwise the stored value or "01". The "01"
     * default is written as the music Other of the login user.
     */
    public static String getMusicString(Context context) {
        String tempString = null;
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            tempString = setServer.getMusicSet();
            if(tempString == null) {
                tempString = "01";
                setOtherInfo(context, Other.Type.music, "01");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tempString;
    }

    /**
     * Passes the display value and needSave straight to storeTimeDisplay. Errors are printed, not
     * reported.
     */
    public static void saveTimeDisplayString(Context context,
            String timeDisplay, boolean needSave) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            setServer.storeTimeDisplay(timeDisplay,needSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the vibrate value and needSave straight to storeVibrate. Errors are printed, not
     * reported.
     */
    public static void saveVibrateString(Context context, String vibrate,
            boolean needSave) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            setServer.storeVibrate(vibrate,needSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the handup value and needSave straight to storeHandup. Errors are printed, not
     * reported.
     */
    public static void saveHandupString(Context context, String handup,
            boolean needSave) {
        SetServer setServer;
        try {
            setServer = new SetServer(context);
            setServer.storeHandup(handup,needSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getHandupString(Context context) {
        SetServer setServer;
        String handupString = null;
        try {
            setServer = new SetServer(context);
            handupString = setServer.getHandupSet();
            // Only the length is checked: anything shorter than "1,0800,2000" (11 characters) is
            // treated as missing. For example "" or "1,0800" (6 characters) is replaced by
            // "4,0800,2200" and stored with needSave false. A longer string is returned as is,
            // whatever its content.
            if(handupString == null || handupString.length() < "1,0800,2000".length()) {
                handupString = "4,0800,2200";
                setServer.storeHandup(handupString,false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return handupString;
    }

    /**
     * Same flow as getSleepAim with default "10000". A missing row is created with it, a blank
     * value returns it without writing, and SQLException gives null.
     */
    public static String getSportAim(Context context) {
        String alertString = null;
        try {
            OtherServer otherServer = new OtherServer(context);
            Other other = otherServer.getOther(getLoginUser(context), Other.Type.sportAim);
            if(other == null) {
                setOtherInfo(context, Other.Type.sportAim, "10000");
                return "10000";
            }
            alertString = other.getValue();
            if(!StringUtil.isBlank(alertString)) {
                return alertString;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return "10000";
    }
    
    /**
     * Returns null when the lookup throws SQLException. Callers such as getSleepAim pass that null
     * on as the user.
     */
    public static User getLoginUser(Context context) {
        try {
            UserInfoServer userInfoServer = new UserInfoServer(context);
            User user = userInfoServer.getLoginUser();
            return user;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSyncTime(Context context) {
        context.getSharedPreferences("config",0).getBoolean("checkbox_inch_time",true);
        // An absent or blank "SYNC_TIME" returns the localized not_sync text.
        String syncTimeString = SharePreferencesUtil.getValueByKey(context, "SYNC_TIME", "");
        if(StringUtil.isBlank(syncTimeString)) {
            return context.getString(R.string.not_sync);
        }
        try {
            // Parsed with timeFormat7, the same format setSyncTime writes. A value that does not
            // parse returns not_sync instead of throwing.
            Date syncTime = SystemContant.timeFormat7.parse(syncTimeString);
            Calendar syncTimeCalendar = Calendar.getInstance();
            syncTimeCalendar.setTime(syncTime);
            Date today = new Date();
            // same day: show only the time, otherwise the full date
            if(SystemContant.timeFormat6.format(syncTime).equals(SystemContant.timeFormat6.format(today))) {
                return SystemContant.timeFormat0.format(syncTime);
            } else {
                return SystemContant.timeFormat3.format(syncTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return context.getString(R.string.not_sync);
        }
    }

    public static void setSyncTime(Context context, Date date) {
        // Stores the date formatted with timeFormat7 so getSyncTime can parse it back. The date
        // must be non-null to be formatted.
        SharePreferencesUtil.setValueAtKey(context, "SYNC_TIME", SystemContant.timeFormat7.format(date));
    }

    /**
     * Reads the unit_length Other of the login user. A missing row is created with "0" and "0" is
     * returned. A blank value also returns "0" but is not rewritten. SQLException gives null.
     */
    public static String getLengthUnit(Context context) {
        Other other = null;
        try {
            OtherServer otherServer = new OtherServer(context);
            other = otherServer.getOther(getLoginUser(context), Other.Type.unit_length);
            if(other == null) {
                setOtherInfo(context, Other.Type.unit_length, "0");
                return "0";
            }
            if(StringUtil.isBlank(other.getValue())) {
                return "0";
            }
            return other.getValue();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as getLengthUnit for the unit_weight Other, with default "0".
     */
    public static String getWeightUnit(Context context) {
        Other other = null;
        try {
            OtherServer otherServer = new OtherServer(context);
            other = otherServer.getOther(getLoginUser(context), Other.Type.unit_weight);
            if(other == null) {
                setOtherInfo(context, Other.Type.unit_weight, "0");
                return "0";
            }
            if(StringUtil.isBlank(other.getValue())) {
                return "0";
            }
            return other.getValue();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fetches the login user through its own UserInfoServer, so an SQLException from that lookup
     * is caught here along with one from the write. In either case nothing is written. This
     * overload uses the three-argument createOrUpdate with no sync flag.
     */
    public static void setOtherInfo(Context context, Other.Type type, String value) {
        OtherServer otherServer = null;
        try {
            otherServer = new OtherServer(context);
            otherServer.createOrUpdate(new UserInfoServer(context).getLoginUser(), type, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the Other under its own user and type, with its own sync flag.
     */
    public static void setOtherInfo(Context context, Other other) {
        // Delegates to the overload below using the object's own sync flag. A null other fails
        // with NullPointerException at getSync.
        setOtherInfo(context, other, other.getSync());
    }

    /**
     * Unlike the type/value overload, the user comes from the Other itself rather than from the
     * login user. The sync flag is passed explicitly.
     */
    public static void setOtherInfo(Context context, Other other, boolean sync) {
        try {
            new OtherServer(context).createOrUpdate(other.getUser(), other.getType(), other.getValue(), sync);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is ten "0" fields joined by '-'. It is written as the smart Other of the login
     * user and returned. SQLException gives null.
     */
    public static String getSmartString(Context context) {
        SetServer setInfoServer;
        try {
            setInfoServer = new SetServer(context);
            String alertString = setInfoServer.getSmartSet();
            if(alertString == null) {
                alertString = "0-0-0-0-0-0-0-0-0-0";
                setOtherInfo(context, Other.Type.smart, "0-0-0-0-0-0-0-0-0-0");
            }
            return alertString;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
