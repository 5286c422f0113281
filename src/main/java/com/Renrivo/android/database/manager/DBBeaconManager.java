/*
 * Holds the current beacon definitions: addBeacons replaces the whole table with a list of parsed
 * JSON beacons, and getBeacons and hasBeacons read it back. prepareDBBeacon and fillBeaconCursor
 * are the two halves of the mapping between model fields and columns, so a column added to one
 * must also be added to the other and to CREATE_TABLE. Each public method calls open() first. One
 * instance is created lazily and can be dropped with clearInstance.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;

import java.util.ArrayList;

public class DBBeaconManager extends DBBaseManager {

    private static String FIELD_ID = "_id";
    private static String FIELD_UUID = "uuid";
    private static String FIELD_MAJOR = "major";
    private static String FIELD_MINOR = "minor";
    private static String FIELD_SHOWNAME = "showname";
    private static String FIELD_ACTION = "action";
    private static String FIELD_ACTIONPARAMETER = "actionparameter";
    private static String FIELD_PUSHMESSAGE = "pushmessage";
    private static String FIELD_LATITUDE = "latitude";
    private static String FIELD_LONGITUDE = "longitude";
    private static String TABLE = "beacons";
    /**
     * Built once when the class loads, from the current values of the field name strings above.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            FIELD_ID + " integer, " +
            FIELD_UUID + " text, " +
            FIELD_MAJOR + " integer, " +
            FIELD_MINOR + " integer, " +
            FIELD_SHOWNAME + " text, " +
            FIELD_ACTION + " integer, " +
            FIELD_ACTIONPARAMETER + " text, " +
            FIELD_PUSHMESSAGE + " text, " +
            FIELD_LATITUDE + " real, " +
            FIELD_LONGITUDE + " real)";
    private static DBBeaconManager INSTANCE;

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldBersion) {
    }

    public static DBBeaconManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DBBeaconManager();

        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    public boolean addBeacons(final ArrayList<JSONBeaconModel> beacons) {
        Logger.enter();
        open();
        if (database != null && database.isOpen()) {
            // The table is cleared before the list is checked, so a null or empty list leaves it
            // empty and returns false.
            del(TABLE, null);

            if (beacons != null && beacons.size() > 0) {
                try {
                    // All inserts share one transaction: if any insert throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls them all back.
                    // The earlier delete has already run outside that transaction.
                    database.beginTransaction();
                    for (JSONBeaconModel jsonBeacon : beacons)
                        database.insertWithOnConflict(TABLE, null, prepareDBBeacon(jsonBeacon), SQLiteDatabase.CONFLICT_REPLACE);

                    database.setTransactionSuccessful();
                    // The finally block still runs endTransaction, which commits because the
                    // transaction was marked successful.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return false;
    }

    /**
     * Never returns null: an unopened database or a failed query yields an empty list. Rows come
     * in table order because no ORDER BY is given.
     */
    public ArrayList<BeaconModel> getBeacons() {
        Logger.enter();
        ArrayList<BeaconModel> result = new ArrayList<>();

        open();
        if (database != null && database.isOpen()) {
            Cursor c = null;
            try {
                c = getDataset(TABLE, "*", null, null, true, 0);
                if (c != null && c.moveToFirst()) {
                    do {
                        BeaconModel b = fillBeaconCursor(c);

                        if (b != null)
                            result.add(b);
                    } while (c.moveToNext());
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

    public boolean hasBeacons() {
        Logger.enter();
        open();
        // getCount returns -1 on failure, which also reads as having no beacons.
        return (database != null && database.isOpen() && getCount(TABLE, "*", null) > 0);
    }

    /**
     * Expects a non-null beacon; each model field maps one to one onto a column of CREATE_TABLE.
     */
    private ContentValues prepareDBBeacon(final JSONBeaconModel beacon) {

        ContentValues values = new ContentValues();
        values.put(FIELD_ID, beacon.getID());
        values.put(FIELD_UUID, beacon.getUUID());
        values.put(FIELD_MAJOR, beacon.getMajor());
        values.put(FIELD_MINOR, beacon.getMinor());
        values.put(FIELD_SHOWNAME, beacon.getShowName());
        values.put(FIELD_ACTION, beacon.getAction());
        values.put(FIELD_ACTIONPARAMETER, beacon.getActionParameter());
        values.put(FIELD_PUSHMESSAGE, beacon.getPushMessage());
        values.put(FIELD_LATITUDE, beacon.getLatitude());
        values.put(FIELD_LONGITUDE, beacon.getLongitude());

        return values;
    }

    /**
     * Reverses prepareDBBeacon and reads each column by name, so the column order in the table
     * does not matter.
     */
    private BeaconModel fillBeaconCursor(Cursor c) {

        BeaconModel b = null;

        if (c != null) {
            b = new BeaconModel(null, c.getString(c.getColumnIndex(FIELD_UUID)),
                    c.getInt(c.getColumnIndex(FIELD_MAJOR)),
                    c.getInt(c.getColumnIndex(FIELD_MINOR)));

            b.setAction(c.getInt(c.getColumnIndex(FIELD_ACTION)));
            b.setID(c.getInt(c.getColumnIndex(FIELD_ID)));
            b.setActionParameter(c.getString(c.getColumnIndex(FIELD_ACTIONPARAMETER)));
            b.setLatitude(c.getDouble(c.getColumnIndex(FIELD_LATITUDE)));
            b.setLongitude(c.getDouble(c.getColumnIndex(FIELD_LONGITUDE)));
            b.setPushMessage(c.getString(c.getColumnIndex(FIELD_PUSHMESSAGE)));
            b.setShowName(c.getString(c.getColumnIndex(FIELD_SHOWNAME)));
        }

        return b;
    }
}
