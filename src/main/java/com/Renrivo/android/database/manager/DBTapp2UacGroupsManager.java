package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

/**
 * Verwaltung der Tabelle tapp2uacgroups. Hier wird m-n-Beziehung zwischen Tapps
 * und UAC-Gruppen verwaltet.<br>
 * <br>
 * Eintrag in die Tabelle -> {@link DBTapp2UacGroupsManager#insert(int, int)}<br>
 * Daten abfragen -> {@link DBTapp2UacGroupsManager#getTappIDs(ArrayList)},
 * {@link DBTapp2UacGroupsManager#getUACIDs(int)} <br>
 * Löschen eines einzelnen Datensatzes bzw. alle Daten der Tabelle löschen ->
 * {@link DBBaseManager#del(String, String)},
 * {@link DBTapp2UacGroupsManager#deleteAll()}
 */
public class DBTapp2UacGroupsManager extends DBBaseManager
{

	/**
	 * Instanz von {@link DBTapp2UacGroupsManager}
	 */
	private static DBTapp2UacGroupsManager INSTANCE = null;

	/**
	 * Name der Datenbanktabelle {@value #TAB2UAC_TABLE}
	 */
	public static final String TAB2UAC_TABLE = "tapp2uacgroups";

	/**
	 * Name der Spalte {@value #FIELD_TAPP_ID}
	 */
	private static final String FIELD_TAPP_ID = "tappid";

	/**
	 * Name der Spalte {@value #FIELD_UAC_GROUP_ID}
	 */
	private static final String FIELD_UAC_GROUP_ID = "uacgroupid";

	/**
	 * SQL-Code zum Erstellen der Tabelle.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TAB2UAC_TABLE +
			" ("
			+ FIELD_TAPP_ID + " integer, "
			+ FIELD_UAC_GROUP_ID + " integer)";

	/**
	 * Liefert die Instanz von {@link DBTapp2UacGroupsManager}
	 * 
	 * @return Instanz von {@link DBTapp2UacGroupsManager}
	 */
	public static DBTapp2UacGroupsManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new DBTapp2UacGroupsManager();
		}
		return INSTANCE;
	}

	/**
	 * Löscht die Instanz von {@link DBTapp2UacGroupsManager}
	 */
	public void clearInstance()
	{
		INSTANCE = null;
	}

	@Override
	public void onCreateTable(SQLiteDatabase db)
	{
		Logger.enter();
		db.execSQL(CREATE_TABLE);
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB2UAC_TABLE + "_INDEX ON " + TAB2UAC_TABLE + "(" +
				FIELD_TAPP_ID + ","
				+ FIELD_UAC_GROUP_ID + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{
		onCreateTable(db);
	}

	/**
	 * Fügt die Beziehung einer Tapp und einer Gruppe ein.
	 * 
	 * @param tappid
	 *            Tapp ID
	 * @param uacgroupid
	 *            UAC-Gruppen ID
	 */
	public void insert(int tappid, int uacgroupid)
	{
		Logger.enter();
		open();
		if (database != null && database.isOpen())
		{
			try
			{
				ContentValues values = new ContentValues();
				values.put(FIELD_TAPP_ID, tappid);
				values.put(FIELD_UAC_GROUP_ID, uacgroupid);

				database.insertWithOnConflict(TAB2UAC_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Liefert die UAC-Gruppen IDs zu einer bestimmten Tapp ID
	 * 
	 * @param tappid
	 *            Tapp ID
	 * @return IDs der UAC-Gruppen-IDs der Tapp.
	 */
	public ArrayList<Integer> getUACIDs(int tappid)
	{
		Logger.enter();
		ArrayList<Integer> a_uac_is = new ArrayList<Integer>();
		open();
		Cursor cursor = null;
		try
		{
			cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE " + FIELD_TAPP_ID + "=" + tappid, null, true, 0);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int uacgroupid = -1;
					int uacgroupidIndex = cursor.getColumnIndex(FIELD_UAC_GROUP_ID);
					if (uacgroupidIndex != -1)
					{
						uacgroupid = cursor.getInt(uacgroupidIndex);
						a_uac_is.add(uacgroupid);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return a_uac_is;
	}

	/**
	 * Liefert die Tapp IDs zu bestimmten UAC-Gruppen IDs
	 * 
	 * @param a_uac_is
	 *            IDs der UAC-Gruppen
	 * @return Tapp IDs
	 */
	public ArrayList<Integer> getTappIDs(ArrayList<Integer> a_uac_is)
	{
		Logger.enter();
		ArrayList<Integer> a_tapp_is = new ArrayList<Integer>();
		open();
		Cursor cursor = null;
		try
		{
			String where = "";
			if (a_uac_is != null && a_uac_is.size() > 0)
			{
				for (int i = 0; i < a_uac_is.size(); i++)
				{
					String _or = "";
					if (i > 0)
					{
						_or = " OR ";
					}
					where += _or + FIELD_UAC_GROUP_ID + "==" + a_uac_is.get(i);
				}
				cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE " + where, null, true, 0);
			}
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int tappid = -1;
					int tappidIndex = cursor.getColumnIndex(FIELD_TAPP_ID);
					if (tappidIndex != -1)
					{
						tappid = cursor.getInt(tappidIndex);
						a_tapp_is.add(tappid);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return a_tapp_is;
	}

	/**
	 * Löscht alle Daten der Tabelle.
	 */
	public void deleteAll()
	{
		del(TAB2UAC_TABLE, null);
	}

}
