/*
 * Reads and writes a user's BtDev rows through the shared helper's DAO. Rows are matched by the
 * user_id column together with the MAC or the productorname column. createOrUpdateDevice looks up
 * an existing row first, so the same band is not stored twice.
 */
package com.meizu.smart.wristband.models.database.servers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.User;

import java.sql.SQLException;
import java.util.List;

/**
 * A user's bound bands, one row for each MAC.
 */
public class BtDevServer {

    private static final String USER_ID = "user_id";
    private static final String PRODUCTOR_NAME = "productorname";

    private final Dao<BtDev, Integer> btDevDao;

    public BtDevServer(Context context) throws SQLException {
        btDevDao = DatabaseHelper.getDataBaseHelper(context).getDao(BtDev.class);
    }

    public List<BtDev> getAllDevice(User user) throws SQLException {
        // Ordered by BtDev.ID ascending, so bands come in the order their ids were given.
        return btDevDao.queryBuilder().orderBy(BtDev.ID, true).where().eq(USER_ID, user.getId()).query();
    }

    public BtDev getBtDev(User user, String productType) throws SQLException {
        // The productType is matched against the productorname column. With several matches only
        // the first is returned, and null when none match.
        return btDevDao.queryBuilder().where().eq(USER_ID, user.getId()).and()
                .eq(PRODUCTOR_NAME, productType).queryForFirst();
    }

    /** Stores the band; a band of the same user and MAC is updated in place. */
    public void createOrUpdateDevice(BtDev btDev) throws SQLException {
        if (btDev.getId() == null) {
            // This needs btDev's user when the id is null. Taking the stored row's id makes
            // createOrUpdate change that row instead of inserting a second one for the same MAC.
            BtDev stored = btDevDao.queryBuilder().where().eq(USER_ID, btDev.getUser().getId()).and()
                    .eq(BtDev.MAC, btDev.getMac()).queryForFirst();
            if (stored != null) {
                btDev.setId(stored.getId());
            }
        }
        btDevDao.createOrUpdate(btDev);
    }

    public void removeDevice(BtDev btDev) throws SQLException {
        btDevDao.delete(btDev);
    }
}
