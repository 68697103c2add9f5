/*
 * Fetches the stored locations between two dates through LocationServer, without filtering by
 * user, and returns null if the query throws an SQLException.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.servers.LocationServer;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DBLocationApi {
	public static List<Location1> getLocations(Context context, Date date, Date endDate) {
		try {
			return new LocationServer(context).getLocations(date, endDate);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

}
