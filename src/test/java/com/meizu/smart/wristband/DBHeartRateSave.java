/*
 * Writes one all-day heart-rate row for the given user, stamped with the current time, directly
 * through the database helper's HeartRate DAO instead of the app's heart-rate API.
 */
package com.meizu.smart.wristband;

import android.content.Context;

import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.User;

import java.util.Date;

/** Stores heart rates as the band's all-day measures would be. */
class DBHeartRateSave {
    static void allDay(Context context, User user, int value) throws Exception {
        HeartRate rate = new HeartRate();
        rate.setUser(user);
        rate.setTime(new Date());
        rate.setValue(value);
        rate.setType(HeartRate.TYPE_ALLDAY);
        // The row is left unsynced, the state a band reading has before any upload.
        rate.setSync(false);
        DatabaseHelper.getDataBaseHelper(context).getDao(HeartRate.class).create(rate);
    }
}
