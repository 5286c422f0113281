package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.ImageDataConnector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verwaltung der Tabelle news.<br>
 * <br>
 * Eintragen/Aktualisieren -> {@link DBNewsManager#addNews(JSONObject, boolean)}<br>
 * Daten abfragen -> {@link DBNewsManager#getNews(String, int, int)},
 * {@link DBNewsManager#getNews(long)},
 * {@link DBNewsManager#getNewsAsHashMap(String, int, int)}
 */
public class DBNewsManager extends DBBaseManager
{
	/**
	 * Instanz von {@link DBNewsManager}
	 */
	private static DBNewsManager INSTANCE = null;
	/**
	 * Name der Datenbanktabelle {@value #NEWS_TABLE}
	 */
	public static final String NEWS_TABLE = "news";
	/**
	 * Name der Datenbanktabelle {@value #NEWS_IMAGE_TABLE}
	 */
	public static final String NEWS_IMAGE_TABLE = "news_images";

	@Override
	public void onCreateTable(SQLiteDatabase db)
	{
		Logger.enter();

		db.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_TABLE +
				" (_id long, creationtimestamp long, type integer, name text, caption text, message text, url text, description text, read integer, postedby text, eventstarttime long, tappname text, albumid long, albumpicturecount integer, orderid integer, orderno integer, pickuptime text, expirationtimestamp integer, " +
				"beaconvisibility integer default 3, " +
				"beaconminor integer, " +
				"livebanner integer, " +
				"livebannerheight integer" +
				")");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_TABLE + "_INDEX ON " + NEWS_TABLE + "(_id)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_IMAGE_TABLE + " (newsid long, url text, width integer, height integer)");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_IMAGE_TABLE + "_INDEX ON " + NEWS_IMAGE_TABLE + "(newsid, url)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{
		Logger.enter();

		Cursor cursor = null;
		// 1 = Spalte vorhanden bzw. nicht ermittelbar, 0 = Spalte fehlt
		int beaconvisibility = 1;
		int beaconminor = 1;
		int livebanner = 1;
		int livebannerheight = 1;

		try
		{
			// Check which columns exist
			cursor = db.rawQuery("SELECT * FROM news", null);
			if (cursor != null)
			{
				if (cursor.getColumnIndex("beaconvisibility") == -1)
				{
					beaconvisibility = 0;
				}
				if (cursor.getColumnIndex("beaconminor") == -1)
				{
					beaconminor = 0;
				}
				if (cursor.getColumnIndex("livebanner") == -1)
				{
					livebanner = 0;
				}
				if (cursor.getColumnIndex("livebannerheight") == -1)
				{
					livebannerheight = 0;
				}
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

		if (beaconvisibility == 0)
		{
			db.execSQL("ALTER TABLE news ADD beaconvisibility INTEGER DEFAULT 3");
		}

		if (beaconminor == 0)
		{
			db.execSQL("ALTER TABLE news ADD beaconminor INTEGER");
		}

		if (livebanner == 0)
		{
			db.execSQL("ALTER TABLE news ADD livebanner INTEGER");
		}
		if (livebannerheight == 0)
		{
			db.execSQL("ALTER TABLE news ADD livebannerheight INTEGER");
		}

		onCreateTable(db);
	}

	/**
	 * Liefert die Instanz von {@link DBNewsManager}
	 * 
	 * @return Instanz von {@link DBNewsManager}
	 */
	public static DBNewsManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new DBNewsManager();
		}
		return INSTANCE;
	}

	/**
	 * Löscht die Instanz von {@link DBNewsManager}
	 */
	public void clearInstance()
	{
		INSTANCE = null;
	}

	@Override
	public boolean del(String table, String criteria)
	{
		open();
		return super.del(table, criteria);
	}

	/**
	 * Führt den Aufruf von
	 * {@link DBNewsManager#addNews(JSONObject, boolean, Tab)} mit dem Parameter
	 * null aus.
	 * 
	 * @param o_NewsObj
	 * @param b_MustNotExist
	 * @return
	 */
	public boolean addNews(JSONObject o_NewsObj, boolean b_MustNotExist)
	{
		return addNews(o_NewsObj, b_MustNotExist, null);
	}

	/**
	 * Fügt ein News-Objekt in die Datenbank ein. Eine vorhandene News mit
	 * derselben ID wird ersetzt.
	 * 
	 * @param o_NewsObj
	 *            News-Objekt, das eingefügt werden soll.
	 * @param b_MustNotExist
	 *            Wird derzeit nicht ausgewertet.
	 * @param tab_DummyTimeStamp
	 * @return true, wenn die News erfolgreich hinzugefügt wurden, sonst false.
	 */
	public boolean addNews(JSONObject o_NewsObj, boolean b_MustNotExist, Tab tab_DummyTimeStamp)
	{
		Logger.enter();

		open();

		// Contenvalue-Objekt, das die Fieldnames und Values enthält
		ContentValues map = new ContentValues();
		// News als gelesen markieren
		map.put("read", 1);
		try
		{
			JSONArray a_ImageArray = null;
			boolean b_HasErrors = false;

			long l_News = 0;
			if (o_NewsObj.has("ID"))
			{
				l_News = o_NewsObj.getLong("ID");
			}
			map.put("_id", l_News);

			// Neuer Timestamp, wenn für Message das Element CreationTimeStamp
			// vorhanden ist
			if (o_NewsObj.has("CreationTimeStamp"))
			{
				map.put("creationtimestamp", o_NewsObj.getLong("CreationTimeStamp"));
			}
			else
			{
				map.put("creationtimestamp", 0L);
			}

			// Typ der Nachricht
			int i_Type = 0;
			if (o_NewsObj.has("Type"))
			{
				i_Type = o_NewsObj.getInt("Type");

				// Neuen Timestamp setzen, wenn für Message das Element
				// TimeStamp vorhanden ist
				if (o_NewsObj.has("TimeStamp") && tab_DummyTimeStamp != null &&
						tab_DummyTimeStamp.getTimestamp() < o_NewsObj.getLong("TimeStamp"))
				{
					tab_DummyTimeStamp.setTimestamp(o_NewsObj.getLong("TimeStamp"));
				}
			}
			map.put("type", i_Type);

			map.put("tappname", o_NewsObj.optString("TappName"));

			// Anzeigename der News-Nachricht
			String sName = null;
			if (i_Type == 2)
			{
				sName = o_NewsObj.optString("EventName");
			}
			if (TextUtils.isEmpty(sName) && o_NewsObj.has("Name"))
			{
				sName = o_NewsObj.getString("Name");
			}
			map.put("name", sName);

			// Beschreibung der News-Nachricht
			String sCaption = null;
			if (o_NewsObj.has("Caption"))
			{
				sCaption = o_NewsObj.getString("Caption");
			}
			map.put("caption", sCaption);

			// Weitere Beschreibung
			String sMessages = null;
			if (i_Type == 2)
			{
				sMessages = o_NewsObj.optString("EventDescription");
			}
			if (TextUtils.isEmpty(sMessages) && o_NewsObj.has("Message"))
			{
				sMessages = o_NewsObj.getString("Message");
			}
			map.put("message", sMessages);

			// Evtl. vorhandene Quellangabe
			map.put("url", o_NewsObj.has("URL") ? o_NewsObj.getString("URL") : null);

			// Ausführliche Beschreibung
			map.put("description", o_NewsObj.has("Description") ? o_NewsObj.getString("Description") : null);

			// Wer hat die News gepostet?
			map.put("postedby", o_NewsObj.optString("PostedBy"));

			// Event-Startzeit (unix-timestamp)
			map.put("eventstarttime", o_NewsObj.optLong("EventStartTime"));

			// Album-ID
			map.put("albumid", o_NewsObj.optLong("AlbumID"));

			// Anzahl der Fotos im Album
			map.put("albumpicturecount", o_NewsObj.optInt("AlbumPictureCount"));

			if (o_NewsObj.has("Images"))
			{
				// Alle Bilder der News
				a_ImageArray = o_NewsObj.getJSONArray("Images");

				// Alle alten URLs entfernen
				String sWhere = "newsid=" + l_News;
				del(NEWS_IMAGE_TABLE, sWhere);

				// Alle URLs hinzufügen
				for (int i = 0; i < a_ImageArray.length(); i++)
				{
					int i_Width = 0;
					int i_Height = 0;

					if (a_ImageArray.getJSONObject(i).has("Width"))
					{
						try
						{
							i_Width = a_ImageArray.getJSONObject(i).getInt("Width");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (a_ImageArray.getJSONObject(i).has("Height"))
					{
						try
						{
							i_Height = a_ImageArray.getJSONObject(i).getInt("Height");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Bild in die Datenbank eintragen
					if (!addNews_Image(l_News, a_ImageArray.getJSONObject(i).getString("URL"), i_Width, i_Height))
					{
						b_HasErrors = true;
					}
				}
			}
			if (!b_HasErrors)
			{
				if (database != null && database.isOpen())
				{
					del(NEWS_TABLE, "_id=" + l_News);
					long l_RowID = database.insertWithOnConflict(NEWS_TABLE, null, map, SQLiteDatabase.CONFLICT_REPLACE);
					if (l_RowID != -1)
					{
						return true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Logger.e("Fehler beim Hinzufuegen der News!");
		return false;
	}

	/**
	 * Speichert zu einer News ein Bild mit URL und Größe in der Zusatztabelle.
	 * 
	 * @param l_NewsID
	 *            ID der News, zu der die URL abgespeichert werden soll
	 * @param s_URL
	 *            Mit der News verknüpfte URL
	 * @param i_Width
	 *            Breite des Bildes
	 * @param i_Height
	 *            Höhe des Bildes
	 * @return true, wenn das Einfügen des Datensatzes erfolgreich war, sonst
	 *         false
	 */
	public boolean addNews_Image(long l_NewsID, String s_URL, int i_Width, int i_Height)
	{
		Logger.enter();

		open();

		// ContentValue-Objekt, das die Fieldnames und Values enthält
		ContentValues map = new ContentValues();
		// News-ID
		map.put("newsid", l_NewsID);
		// Hinzugefügte URL
		map.put("url", s_URL);
		// Breite des Bildes
		map.put("width", i_Width);
		// Höhe des Bildes
		map.put("height", i_Height);

		if (database != null && database.isOpen())
		{
			long l_RowID = database.insertWithOnConflict(NEWS_IMAGE_TABLE, null, map, SQLiteDatabase.CONFLICT_REPLACE);
			if (l_RowID != -1)
			{
				return true;
			}
		}
		Logger.e("Fehler beim Hinzufuegen der News - Url-Verknuepfung!");
		return false;
	}

	/**
	 * Ruft eine bestimmte News aus der News-Tabelle ab.
	 * 
	 * @param l_NewsID
	 *            News-ID der gesuchten News
	 * @return Gefüllte News-Objekt oder, wenn keine News mit der entsprechenden
	 *         ID gefunden wurde, null
	 */
	public RssNews getNews(long l_NewsID)
	{
		Logger.enter();

		open();

		// Cursor, der die gefilterten Daten enthält
		Cursor cursor = null;
		try
		{
			// Dataset mit der gesuchten News
			cursor = getDataset(NEWS_TABLE, "*", "WHERE _id=" + l_NewsID, null, false, 1);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// News mit den Daten des aktuellen Cursor-Objektes
					// zurückgeben
					RssNews rssObj = fillNewsWithCursor(cursor);
					ImageDataConnector.setImagePosition(rssObj);
					return rssObj;
				}
				return null;
			}
			else
			{
				Logger.e("Cursor ist null!");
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
		Logger.e("Fehler beim Abrufen der News!");
		return null;
	}

	/**
	 * Ruft die News (Typ 50) einer App aus der Datenbanktabelle news ab.
	 * 
	 * @param s_TappName
	 *            Name der entsprechenden App, deren News abgerufen werden sollen
	 * @param i_Limit
	 *            Begrenzung, wird an getDataset übergeben
	 * @param i_Offset
	 *            Versatz, wird an getDataset übergeben
	 * @return ArrayList mit allen News-Objekten, die abgerufen werden konnten
	 */
	public ArrayList<RssNews> getNews(String s_TappName, int i_Limit, int i_Offset)
	{
		Logger.enter();

		open();

		ArrayList<RssNews> a_NewsList = new ArrayList<RssNews>();

		// Cursor, der die gefilterten Daten enthält
		Cursor cursor = null;
		try
		{
			// Einträge vom Typ 3 zuerst, danach nach Erstellungszeit;
			// Anführungszeichen im Namen werden für SQL verdoppelt
			cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + String.valueOf(s_TappName).replace("\"", "\"\"") + "\" AND type=50",
					"CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, i_Limit, i_Offset);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						RssNews rssObj = fillNewsWithCursor(cursor);
						ImageDataConnector.setImagePosition(rssObj);
						a_NewsList.add(rssObj);
					}
					while (cursor.moveToNext());
				}
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return a_NewsList;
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
		Logger.e("Fehler beim Abrufen der News!");
		return a_NewsList;
	}

	/**
	 * Ruft die News (Typ 50) einer App aus der Datenbanktabelle news ab.
	 * 
	 * @param s_TappName
	 *            Name der entsprechenden App, deren News abgerufen werden sollen
	 * @param i_Limit
	 *            Begrenzung, wird an getDataset übergeben
	 * @param i_Offset
	 *            Versatz, wird an getDataset übergeben
	 * @return HashMap mit allen News-Objekten, die abgerufen werden konnten
	 */
	public HashMap<Long, RssNews> getNewsAsHashMap(String s_TappName, int i_Limit, int i_Offset)
	{
		Logger.enter();

		open();

		HashMap<Long, RssNews> a_NewsList = new HashMap<Long, RssNews>();

		// Cursor, der die gefilterten Daten enthält
		Cursor cursor = null;
		try
		{
			// Einträge vom Typ 3 zuerst, danach nach Erstellungszeit;
			// Anführungszeichen im Namen werden für SQL verdoppelt
			cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + String.valueOf(s_TappName).replace("\"", "\"\"") + "\" AND type==50",
					"CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, i_Limit, i_Offset);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						RssNews rssObj = fillNewsWithCursor(cursor);
						ImageDataConnector.setImagePosition(rssObj);
						a_NewsList.put(rssObj.getId(), rssObj);
					}
					while (cursor.moveToNext());
				}
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return a_NewsList;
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
		Logger.e("Fehler beim Abrufen der News!");
		return a_NewsList;
	}

	/**
	 * Füllt ein {@link RssNews}-Objekt mit den Daten der aktuellen Cursor-Zeile
	 * auf.
	 * 
	 * @param cursor
	 *            Cursor, auf dessen aktueller Position sich die Daten befinden
	 * @return Gefüllte News
	 */
	private RssNews fillNewsWithCursor(Cursor cursor)
	{
		Logger.enter();

		RssNews rssObj = new RssNews();

		// ID
		int newsidIndex = cursor.getColumnIndex("_id");
		if (newsidIndex != -1)
		{
			rssObj.setId(cursor.getLong(newsidIndex));
		}

		// Erstellungszeit
		int creationtimestampIndex = cursor.getColumnIndex("creationtimestamp");
		if (creationtimestampIndex != -1)
		{
			rssObj.setCreationTimeStamp(cursor.getLong(creationtimestampIndex));
		}

		int nameIndex = cursor.getColumnIndex("name");
		if (nameIndex != -1)
		{
			rssObj.setName(cursor.getString(nameIndex));
		}

		int captionIndex = cursor.getColumnIndex("caption");
		if (captionIndex != -1)
		{
			rssObj.setCaption(cursor.getString(captionIndex));
		}

		int messageIndex = cursor.getColumnIndex("message");
		if (messageIndex != -1)
		{
			rssObj.setMessages(cursor.getString(messageIndex));
		}

		int urlIndex = cursor.getColumnIndex("url");
		if (urlIndex != -1)
		{
			rssObj.setUrl(cursor.getString(urlIndex));
		}

		// Dem News-Objekt noch die Bilder hinzufügen
		Cursor cursor_imageReturn = getDataset(NEWS_IMAGE_TABLE, "url,width, height", "WHERE newsid=" + rssObj.getId(), null, false, 0);
		if (cursor_imageReturn != null)
		{
			if (cursor_imageReturn.moveToFirst())
			{
				ArrayList<NewsImage> imageList = new ArrayList<NewsImage>();
				do
				{
					imageList.add(new NewsImage(
							cursor_imageReturn.getInt(cursor_imageReturn.getColumnIndex("width")),
							cursor_imageReturn.getInt(cursor_imageReturn.getColumnIndex("height")),
							cursor_imageReturn.getString(cursor_imageReturn.getColumnIndex("url"))));
				}
				while (cursor_imageReturn.moveToNext());
				rssObj.setAllImageUrls(imageList);
			}
		}
		if (cursor_imageReturn != null)
		{
			cursor_imageReturn.close();
		}

		return rssObj;
	}
}
