/*
 * Keeps a dated log of beacon sightings: addBeacon either refreshes the latest row for a beacon id
 * or appends a new one, and it trims the table once it grows past 365 rows. Rows are identified by
 * the pair of dbid and timestamp, which is what updates and deletes match on. getBeacon and
 * deleteOldBeacon rely on addBeacon having opened the database, while getBeacons opens it itself.
 * One instance is created lazily and can be dropped with clearInstance.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.manager.TimeManager;

import java.util.ArrayList;
import java.util.Calendar;

public class DBBeaconHistoryManager extends DBBaseManager {

    private static final String FIELD_ID = "dbid";
    private static final String FIELD_UUID = "uuid";
    private static final String FIELD_MAJOR = "major";
    private static final String FIELD_MINOR = "minor";
    private static final String FIELD_MAJORV2 = "majorv2";
    private static final String FIELD_MINORV2 = "minorv2";
    private static final String FIELD_SUBNUMBER = "subnumber";
    private static final String FIELD_TIMESTAMP = "timestamp";
    private static final String TABLE = "beaconhistory2";
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            FIELD_ID + " integer, " +
            FIELD_UUID + " text, " +
            FIELD_MAJOR + " integer, " +
            FIELD_MINOR + " integer, " +
            FIELD_MAJORV2 + " integer, " +
            FIELD_MINORV2 + " integer, " +
            FIELD_SUBNUMBER + " integer, " +
            FIELD_TIMESTAMP + " long)";
    private static DBBeaconHistoryManager INSTANCE;

    public static DBBeaconHistoryManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DBBeaconHistoryManager();

        return INSTANCE;
    }

    /**
     * The next getInstance call builds a fresh manager.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        Logger.enter();
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldBersion) {
    }

    /**
     * Returns the newest row stored for this beacon as it was before the call. Returns null when
     * no row existed, when the beacon is null, or when the database could not be opened.
     */
    public synchronized BeaconModel addBeacon(BeaconModel beacon) {
        Logger.enter();
        BeaconModel dbBeacon = null;

        open();
        if (database != null && database.isOpen()) {

            if (beacon != null) {
                // Counted before the insert, so the table settles at 366 rows: with 366 already
                // stored, the next insert makes 367 and the oldest row is removed.
                int count = getCount();
                dbBeacon = getBeacon(beacon.getID());
                long timestamp = TimeManager.getInstance().getUTCTime();

                ContentValues values = new ContentValues();
                values.put(FIELD_ID, beacon.getID());
                values.put(FIELD_TIMESTAMP, timestamp);
                values.put(FIELD_MAJOR, beacon.getTobitMajor());
                values.put(FIELD_MINOR, beacon.getTobitMinor());
                values.put(FIELD_MAJORV2, beacon.getMajor());
                values.put(FIELD_MINORV2, beacon.getMinor());
                values.put(FIELD_UUID, beacon.getUUID());
                values.put(FIELD_SUBNUMBER, beacon.getSubNumber());

                if (dbBeacon != null) {
                    // Letzten Fund um 6 Stunden zurueckversetzt mit dem heutigen Tag vergleichen
                    Calendar cal = Calendar.getInstance();
                    Calendar discoverDate = Calendar.getInstance();
                    discoverDate.clear();
                    // The stored timestamp is treated as seconds, hence the factor of 1000.
                    discoverDate.setTimeInMillis((long) dbBeacon.getLastFound() * 1000);
                    discoverDate.add(Calendar.HOUR_OF_DAY, -6);

                    // Only the last sighting is shifted back six hours; the current time is not.
                    // Example: a sighting at 10:00 today becomes 04:00 today, the same day, so the
                    // row is updated. A sighting at 02:00 today becomes 20:00 yesterday, so a new
                    // row is inserted instead.
                    if (cal.get(Calendar.YEAR) == discoverDate.get(Calendar.YEAR)
                            && cal.get(Calendar.DAY_OF_YEAR) == discoverDate.get(Calendar.DAY_OF_YEAR)) {
                        //Beacon updaten
                        long result = database.updateWithOnConflict(TABLE, values,
                                FIELD_ID + "=" + beacon.getID()
                                        + " and "
                                        + FIELD_TIMESTAMP + "=" + dbBeacon.getLastFound(),
                                null, SQLiteDatabase.CONFLICT_REPLACE);

                        if (result < 0)
                            Logger.e("BEACON " + beacon.getShowName() + " not updated");
                        else
                            Logger.e("BEACON " + beacon.getShowName() + " updated");

                        return dbBeacon;
                    }
                }


                // Reached on a first sighting or on a sighting from a different (shifted) day.
                long result = database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (result < 0)
                    Logger.e("BEACON " + beacon.getShowName() + " not inserted");
                else {
                    Logger.e("BEACON " + beacon.getShowName() + " inserted");
                    // Removes at most one row per insert.
                    if (count > 365)
                        deleteOldBeacon();
                }
            }
        }

        return dbBeacon;
    }

    private BeaconModel getBeacon(final int id) {
        BeaconModel result = null;
        Cursor c = null;
        try {
            // isSortedAsc false appends DESC to timestamp only, so with limit 1 this yields the
            // newest sighting of that id.
            c = getDataset(TABLE, "*", "WHERE " + FIELD_ID + "=" + id, FIELD_ID + "," + FIELD_TIMESTAMP, false, 1);
            if (c != null && c.moveToFirst())
                result = fillBeaconCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    private int getCount() {
        return getCount(TABLE, "*", null);
    }

    private void deleteOldBeacon() {
        Cursor c = null;
        try {
            // Ascending timestamp with limit 1 picks the oldest sighting across all beacons, which
            // is then deleted by its id and timestamp pair.
            c = getDataset(TABLE, "*", null, FIELD_TIMESTAMP, true, 1);
            if (c != null && c.moveToFirst())
                del(TABLE, FIELD_ID + "=" + c.getInt(c.getColumnIndex(FIELD_ID)) + " and " + FIELD_TIMESTAMP + "=" + c.getLong(c.getColumnIndex(FIELD_TIMESTAMP)));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * An id of -1 or lower returns every sighting; any other id returns only that id's rows. Rows
     * come ordered by id, then oldest first. Returns null when the database or the query is
     * unavailable, and an empty list when no rows match.
     */
    public ArrayList<BeaconModel> getBeacons(final int id) {
        ArrayList<BeaconModel> result = null;
        Cursor c = null;

        open();
        if (database != null && database.isOpen()) {

            try {
                if (id > -1)
                    c = getDataset(TABLE, "*", "WHERE " + FIELD_ID + "=" + id, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);
                else
                    c = getDataset(TABLE, "*", null, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);

                if (c != null) {
                    result = new ArrayList<>();

                    if (c.moveToFirst()) {
                        do {
                            BeaconModel b = fillBeaconCursor(c);

                            if (b != null)
                                result.add(b);

                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
        }

        return result;
    }

    /**
     * Rebuilds the model from a row: the v2 columns go to the constructor, and the plain major and
     * minor columns go back through the second pair of major/minor setters, mirroring the getters
     * addBeacon stored them from.
     */
    private BeaconModel fillBeaconCursor(Cursor c) {

        BeaconModel b = null;

        if (c != null) {
            b = new BeaconModel(null, c.getString(c.getColumnIndex(FIELD_UUID)),
                    c.getInt(c.getColumnIndex(FIELD_MAJORV2)),
                    c.getInt(c.getColumnIndex(FIELD_MINORV2)));

            b.setID(c.getInt(c.getColumnIndex(FIELD_ID)));
            b.setLastFound(c.getLong(c.getColumnIndex(FIELD_TIMESTAMP)));
            b.setTobitMajor(c.getInt(c.getColumnIndex(FIELD_MAJOR)));
            b.setTobitMinor(c.getInt(c.getColumnIndex(FIELD_MINOR)));
        }

        return b;
    }
}
