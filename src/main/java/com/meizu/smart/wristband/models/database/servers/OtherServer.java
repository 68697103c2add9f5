/*
 * Looks up and stores Other rows through the shared helper's DAO, matched by user and type.
 * createOrUpdate first reads the existing row with getOther and then changes its value and sync
 * flag, so repeated writes for one pair keep a single row.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.entity.User;

import java.sql.SQLException;

/**
 * Reads and writes a user's Other rows: one row for each user and type.
 */
public class OtherServer {

    private final Dao<Other, Integer> otherDao;

    public OtherServer(Context context) throws SQLException {
        otherDao = DatabaseHelper.getDataBaseHelper(context).getDao(Other.class);
    }

    /** The row of this user and type; a null user finds the row stored without a user. */
    public Other getOther(User user, Other.Type type) throws SQLException {
        // The Where builder changes in place, so the user condition added below joins this one
        // without reassigning where.
        Where<Other, Integer> where = otherDao.queryBuilder().where().eq(Other.TYPE, type).and();
        if (user == null) {
            where.isNull(Other.USER_ID);
        } else {
            where.eq(Other.USER_ID, user.getId());
        }
        // With more than one matching row, only the first is returned.
        return where.queryForFirst();
    }

    /** Stores a value the server does not have yet. */
    public void createOrUpdate(User user, Other.Type type, String value) throws SQLException {
        createOrUpdate(user, type, value, false);
    }

    public void createOrUpdate(User user, Other.Type type, String value, boolean sync) throws SQLException {
        Other other = getOther(user, type);
        // A new row has no id, so createOrUpdate inserts it and the id is generated; a found row
        // keeps its id and is updated.
        if (other == null) {
            other = new Other();
            other.setUser(user);
            other.setType(type);
        }
        other.setValue(value);
        other.setSync(sync);
        otherDao.createOrUpdate(other);
    }
}
