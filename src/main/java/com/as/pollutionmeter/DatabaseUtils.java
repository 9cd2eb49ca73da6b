/*
 * Reads the bundled locations table through the database that Repository.getInstance opens, and
 * returns either state names or LocationEntity objects. Each query binds its values as ? arguments
 * to rawQuery, walks the cursor to the end and closes it before returning. The three location
 * queries share one column list, so queryLocations can read each row by position. Nothing is
 * cached, so every call queries the database again.
 */
package com.as.pollutionmeter;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the locations table of the database that Repository copies from the assets.
 */
public class DatabaseUtils {

    /**
     * queryLocations reads these columns by index 0 to 4, so this order and those
     * getInt/getString/getDouble calls must change together.
     */
    private static final String LOCATION_COLUMNS = "SELECT xid, city_name, state_name, latitude, longitude FROM locations";

    public static List<String> getStateNames(Context context) {
        // DISTINCT with ORDER BY gives each state once, in alphabetical order.
        Cursor cursor = Repository.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT DISTINCT state_name FROM locations ORDER BY state_name", null);
        List<String> stateNames = new ArrayList<>();
        while (cursor.moveToNext()) {
            stateNames.add(cursor.getString(0));
        }
        cursor.close();
        return stateNames;
    }

    /**
     * Returns null when no row has this xid. If several rows share it, it returns the first one
     * the query gives back.
     */
    public static LocationEntity getLocationsForLocationId(Context context, int xId) {
        List<LocationEntity> locations = queryLocations(context, LOCATION_COLUMNS + " WHERE xid = ?",
                String.valueOf(xId));
        return locations.isEmpty() ? null : locations.get(0);
    }

    /**
     * Rows come back ordered by city name, which is the order the state's list shows.
     */
    public static List<LocationEntity> getLocationsForState(Context context, String stateName) {
        return queryLocations(context, LOCATION_COLUMNS + " WHERE state_name = ? ORDER BY city_name", stateName);
    }

    public static List<LocationEntity> getAllLocations(Context context) {
        // No ORDER BY is applied, so the order is whatever SQLite returns; the nearby list sorts
        // it afterwards.
        return queryLocations(context, LOCATION_COLUMNS);
    }

    /**
     * args may be empty, as for getAllLocations, and then rawQuery gets an empty array with no
     * placeholders to fill.
     */
    private static List<LocationEntity> queryLocations(Context context, String sql, String... args) {
        Cursor cursor = Repository.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        List<LocationEntity> locations = new ArrayList<>();
        while (cursor.moveToNext()) {
            LocationEntity location = new LocationEntity();
            location.xid = cursor.getInt(0);
            location.cityName = cursor.getString(1);
            location.stateName = cursor.getString(2);
            location.latitude = cursor.getDouble(3);
            location.longitude = cursor.getDouble(4);
            locations.add(location);
        }
        cursor.close();
        return locations;
    }
}
