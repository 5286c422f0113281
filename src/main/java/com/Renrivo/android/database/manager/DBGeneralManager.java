/*
 * Provides resets for a whole table or the whole database. It owns no table of its own, so its
 * create and upgrade hooks do nothing.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class DBGeneralManager extends DBBaseManager {

    private static DBGeneralManager INSTANCE;

    @Override
    public void onCreateTable(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldBersion) {
    }

    public static DBGeneralManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DBGeneralManager();

        return INSTANCE;
    }

    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Drops the named table, then recreates the news and albums tables, so dropping either of
     * those leaves an empty copy. Dropping news also sets the first ticker load preference to
     * true. A null name throws, and the exception is caught and logged.
     */
    public void deleteTable(String table) {
        try {
            if(table.equals("news"))
                Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", true);
            super.open();
            super.database.execSQL("DROP TABLE IF EXISTS " + table);
            DBNewsManager.getInstance().onCreateTable(super.database);
            DBAlbumsManager.getInstance().onCreateTable(super.database);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Cannot drop Table");
        }
    }

    /**
     * Closes the helper, removes the first ticker load preference and deletes the Slitte.db file
     * through the app context. The boolean result is only logged.
     */
    public void deleteDatabase() {
        Logger.enter();
        try {
            close();
            Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
            boolean result = SlitteApp.getAppContext().deleteDatabase("Slitte.db");
            Logger.e("Database deleted Result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
