/*
 * Shared base for the table managers: each subclass supplies table creation and upgrade hooks and
 * inherits helpers that open the writable database, build raw SELECT queries, count rows, delete
 * rows and run UPDATE statements. The database field is set only by open(), so a subclass must
 * call open() before getDataset, getCount or del. Until then those return null, -1 or false. The
 * query helpers are synchronized on the manager instance, not across managers.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.helpers.Logger;

public abstract class DBBaseManager {

    protected SQLDatabaseNew dbHelper;
    protected SQLiteDatabase database;

    public abstract void onCreateTable(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldversion);

    protected DBBaseManager() {
        dbHelper = SQLDatabaseNew.getInstance();
    }

    protected void open() {
        try {
            // Failures are only printed, which leaves database as it was (null on the first call);
            // the query helpers check for that.
            this.database = dbHelper.getWritableDatabase();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void close() {
        dbHelper.close();
    }

    /**
     * Builds the SQL text by plain concatenation, so additionalCondition must carry its own WHERE
     * keyword. Example: ("beacons", "*", "WHERE _id=3", "_id", true, 5, 10) gives SELECT * FROM
     * beacons WHERE _id=3 ORDER BY _id ASC LIMIT 10 offset 5. The caller owns the returned cursor
     * and must close it.
     */
    protected synchronized Cursor getDataset(final String tableName,
                                             final String fields,
                                             final String additionalCondition,
                                             final String orderByColumn,
                                             final boolean isSortedAsc,
                                             final int offset,
                                             final int limit) {

        String myCondition = "";
        String myOrderBy = "";
        String myLimit = "";

        if (database == null) {
            Logger.e("Die Datenbank ist nicht initialisiert!");
            return null;
        }

        if (!database.isOpen()) {
            open();
        }
        // Checked again because open() swallows its own errors.
        if (!database.isOpen()) {
            Logger.e("Die Datenbank konnte nicht geoeffnet werden!");
            return null;
        }
        if (additionalCondition != null)
            myCondition = " " + additionalCondition;

        if (orderByColumn != null)
            myOrderBy = " ORDER BY " + orderByColumn + ((isSortedAsc==true) ? " ASC" : " DESC");

        // A limit of zero or less drops both LIMIT and offset, so every row is returned.
        if (limit > 0)
            myLimit = " LIMIT " + limit + " offset " + offset;

        return database.rawQuery("SELECT " + fields + " FROM " + tableName + myCondition + myOrderBy + myLimit, null);
    }

    protected synchronized Cursor getDataset(final String tableName, final String fields, final String additionalCondition,
                                             final String orderByColumn, final boolean isSortedAsc, final int limit) {
        return getDataset(tableName, fields, additionalCondition, orderByColumn, isSortedAsc, 0, limit);
    }

    protected synchronized int getCount(final String tableName, final String fields, final String additionalCondition) {
        int result = -1;
        // Counts by loading the whole result into a cursor; -1 means the query could not run at
        // all.
        Cursor cursor = getDataset(tableName, fields, additionalCondition, null, false, 0);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    protected synchronized int getCount(final String tableName, final String fields, final String additionalCondition, final int limit) {
        int result = -1;
        Cursor cursor = getDataset(tableName, fields, additionalCondition, null, false, limit);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true whenever the database is open and delete runs without an exception, whether or
     * not any row matched. A null condition removes every row. Unlike the query helpers, it never
     * calls open().
     */
    protected synchronized boolean del(final String tableName, final String condition) {
        Logger.enter("del from " + tableName + " where " + condition);
        try {
            if (database == null)
                return false;

            if (database.isOpen() && database.delete(tableName, condition, null) != -1)
                return true;
        } catch (Exception e) {
            Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
        }
        return false;
    }

    /**
     * columnName goes straight after SET, so it must be a full assignment such as name = value.
     * With no WHERE clause, it applies to every row of the table.
     */
    protected boolean updateColumn(String tableName, String columnName) {
        Logger.enter();
        open();
        if (database == null || !database.isOpen()) {
            return false;
        }
        try {
            database.execSQL("UPDATE " + tableName + " SET " + columnName);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
