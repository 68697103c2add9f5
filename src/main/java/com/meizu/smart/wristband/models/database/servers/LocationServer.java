/*
 * Reads run track points from the Location1 table through the shared helper's DAO, filtered and
 * sorted by their time column.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.Location1;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The track points of runs.
 */
public class LocationServer {

    private static final String TIME = "time";

    private final Dao<Location1, Integer> locationDao;

    public LocationServer(Context context) throws SQLException {
        locationDao = DatabaseHelper.getDataBaseHelper(context).getDao(Location1.class);
    }

    /** The points taken from start to end, both included, in time order. */
    public List<Location1> getLocations(Date start, Date end) throws SQLException {
        // No user filter applies, so every user's points in the range are returned.
        return locationDao.queryBuilder().orderBy(TIME, true).where().between(TIME, start, end).query();
    }
}
