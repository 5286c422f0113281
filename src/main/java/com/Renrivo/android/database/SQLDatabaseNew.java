package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class SQLDatabaseNew extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Slitte.db"; //Dateiname der Datenbank
	public static final int DATABASE_VERSION = 52; //Wird beim Update auf neue App Version immer nach oben geschoben
	
	private static SQLDatabaseNew INSTANCE = null;
	
	private SQLDatabaseNew(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	public static synchronized SQLDatabaseNew getInstance() {
		
		if (INSTANCE == null) {
			
			INSTANCE = new SQLDatabaseNew(SlitteApp.getAppContext());
		}
		
		return INSTANCE;
	}
	
	public synchronized void clearInstance() {
		
		INSTANCE = null;
	}
	
	//Hier werden die noetigen Tabellen fuer den Benutzer erzeugt.
	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.enter();

		DBAlbumsManager.getInstance().onCreateTable(db);
		DBNewsManager.getInstance().onCreateTable(db);
		DBBeaconHistoryManager.getInstance().onCreateTable(db);
		DBBeaconManager.getInstance().onCreateTable(db);
		DBTapp2UacGroupsManager.getInstance().onCreateTable(db);

	}
	/**
	 * Aktualisierung der Version. Daten sollen nicht geloescht werden!
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.enter();

		if(oldVersion < 42) {
			// ***Wichtig*** Wenn man bei Create Table eine neue Spalte einfügt muss man auch hier eine hinzufügen. Genau umgekehrt wie mit den Properties.
			// TAPP2UAC VERZEICHNISSE hinzugefügt
			DBTapp2UacGroupsManager.getInstance().onUpgrade(db, oldVersion);
		}
		if(oldVersion < 41) {
			DBBeaconHistoryManager.getInstance().onCreateTable(db);
			DBBeaconManager.getInstance().onCreateTable(db);
		}

		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", null);
		
	}
}
