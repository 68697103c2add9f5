/*
 * Opens the wristband SQLite database through ORMLite and hands out one shared helper for it.
 * Callers get the helper from getDataBaseHelper and ask it for DAOs, either through the typed
 * getters or through getDao with an entity class, as the servers in this package do. The first
 * open runs onCreate to make a table for each class in TABLES, and a higher DATABASE_VERSION makes
 * Android call onUpgrade, which runs that creation again.
 */
package com.meizu.smart.wristband.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meizu.smart.wristband.models.database.entity.BaseSleepState;
import com.meizu.smart.wristband.models.database.entity.BaseSleepStateCode;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.GainEvent;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.Sleep;
import com.meizu.smart.wristband.models.database.entity.SleepState;
import com.meizu.smart.wristband.models.database.entity.Sport;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;

import java.sql.SQLException;

/**
 * The app's one SQLite database, with a table for each entity.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "wristband.db";
    /**
     * Raising this number makes the next open call onUpgrade with the old and new numbers.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * An entity that needs a table must be listed here, or no table is made for it.
     */
    private static final Class<?>[] TABLES = {User.class, Other.class, BtDev.class, Sport.class,
            SportReal.class, HeartRate.class, Location1.class, BaseSleepState.class,
            BaseSleepStateCode.class, Sleep.class, SleepState.class, GainEvent.class};

    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads asking at once still end up with a single helper.
     */
    public static synchronized DatabaseHelper getDataBaseHelper(Context context) {
        if (helper == null) {
            // The application context is kept, not the caller's, so the shared helper does not
            // hold on to a short-lived screen.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // IfNotExists makes a rerun harmless: tables already present keep their rows.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot throw a checked exception, so a failed table creation surfaces as a
            // runtime error and the open fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only tables that do not exist yet are added; existing tables keep their columns and
        // rows, whatever the two versions are.
        onCreate(database, connectionSource);
    }

    public Dao<User, String> getUserDao() throws SQLException {
        return getDao(User.class);
    }

    public Dao<GainEvent, String> getGainEventDao() throws SQLException {
        return getDao(GainEvent.class);
    }
}
