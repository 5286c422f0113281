/*
 * Keeps albums and their images in two SQLite tables filled from server JSON, and turns rows back
 * into Album and AlbumImage objects. addAlbum walks the album's Images array first, deleting rows
 * flagged as deleted and upserting the rest through addAlbumImage, and only then upserts the album
 * row itself. Reads call open() and then getDataset from the base class. The list queries join
 * images onto albums so each Album also carries an image count and a thumbnail.
 * fillAlbumWithCursor maps whichever album columns a cursor actually has, so it serves both plain
 * and joined queries.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAlbumsManager extends DBBaseManager {

    public static final String ALBUM_TABLE = "albums";
    public static final String ALBUMIMAGE_TABLE = "albumimages";

    /**
     * Shared instance created lazily by getInstance; that check is not synchronized, and
     * clearInstance only drops the reference, so the next getInstance builds a fresh manager.
     */
    private static DBAlbumsManager INSTANCE = null;
	
	private static final String CREATE_TABLE_ALBUM =
	      "CREATE TABLE IF NOT EXISTS " + ALBUM_TABLE + " ("
	      + "_id long, " //AlbumID
	      + "name text, "
	      + "timestamp long, "
	      + "createdtimestamp long, "
	      + "updatedtime long, "
	      + "description text, "
	      + "coverphotoid text"
	      + ")";
	
	private static final String CREATE_TABLE_ALBUM_IMAGES =
		      "CREATE TABLE IF NOT EXISTS " + ALBUMIMAGE_TABLE + " ("
		      + "_id long, " //AlbumImageID
		      + "name text, "
		      + "albumid long, "
		      + "timestamp long, "
		      + "position integer, "
		      + "source text, "
		      + "width integer, "
		      + "height integer, "
		      + "thumbnail text"
		      + ")";
	
	@Override
	public void onCreateTable(SQLiteDatabase db) {

		Logger.enter();
		
		db.execSQL(CREATE_TABLE_ALBUM);
		// The unique index on _id is what gives insertWithOnConflict with CONFLICT_REPLACE
		// something to conflict on; without it, saving an album again would add a second row
		// instead of replacing the first.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ALBUM_TABLE + "_INDEX ON " + ALBUM_TABLE + "(_id" + ")");
		
		db.execSQL(CREATE_TABLE_ALBUM_IMAGES);
		// Same reasoning for images: the unique _id index lets a resent image replace its earlier
		// row.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ALBUMIMAGE_TABLE + "_INDEX ON " + ALBUMIMAGE_TABLE + "(_id" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion) {

		Logger.enter();
		
		// Both tables are dropped and rebuilt empty, so every stored album and image is discarded
		// whatever oldVersion is.
		db.execSQL("DROP TABLE IF EXISTS " + ALBUM_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ALBUMIMAGE_TABLE);
		onCreateTable(db);
	}

	public static DBAlbumsManager getInstance() {
		
		if (INSTANCE == null) {
			
			INSTANCE = new DBAlbumsManager();
		}
		
		return INSTANCE;
	}
	
	public void clearInstance() {
		
		INSTANCE = null;
	}
	
	@Override
	public void close() {
		
		super.close();
	}
	
	/**
	 * Speichert das Album und die zugehoerigen Bilder in der DB.
	 * @param deleteImages Wenn false, werden die Bilddateien der uebergebenen Bilder geloescht.
	 * @return true, wenn alles gut lief
	 */
	public boolean addAlbum(JSONObject album, boolean deleteImages) {

		ContentValues values = new ContentValues();
		long myId = 0;
        
        try {
	        
	        // optString and optLong never throw for a missing key; the other fields use has()
	        // checks and fall back to null or 0 instead.
	        values.put("description", album.optString("Description"));
	        
	        myId = (album.has("AlbumID")) ? album.getLong("AlbumID") : 0;
	        values.put("_id", myId);
	        values.put("name", (album.has("Name")) ? album.getString("Name") : null);
	        values.put("timestamp", (album.has("TimeStamp")) ? album.getLong("TimeStamp") : 0);
	        values.put("createdtimestamp", (album.has("CreatedTimestamp")) ? album.getLong("CreatedTimestamp") : 0);
	        values.put("coverphotoid", (album.has("CoverPhotoID")) ? album.getString("CoverPhotoID") : null);
	        values.put("updatedtime", album.optLong("UpdatedTimestamp"));
	        
	        // Images are written before the album row, so if the album insert later fails, or a
	        // JSONException is thrown partway through the array, images already stored stay in the
	        // table.
	        if (album.has("Images")) {
		        
	        	JSONArray images = album.getJSONArray("Images");
		        
		        if (images != null) {
			        
			        JSONObject image;
			        long imageId;
			        
			        for (int x = 0; x < images.length(); ++x) {
				        
			        	image = images.getJSONObject(x);
				        // getLong throws when AlbumImageID is missing, which aborts the whole
				        // album save with false, whereas addAlbumImage called directly would store
				        // such an image with id 0.
				        imageId = image.getLong("AlbumImageID");
				        
				        if (!deleteImages) {
				            
				            String source = (image.has("Source")) ? image.getString("Source") : null;
						    String thumbnail = (image.has("Thumbnail")) ? image.getString("Thumbnail") : null;
						    
						    AlbumImage.deleteImages(source, thumbnail);
				        }
				        
				        // Example: {"AlbumImageID": 7, "Deleted": 1} removes the row with _id 7,
				        // while the same object without Deleted, or with Deleted 0, inserts or
				        // replaces image 7 under this album's id.
				        if (image.has("Deleted") && image.getInt("Deleted") > 0) {
					        
				        	del(ALBUMIMAGE_TABLE, "_id=" + imageId);
				        
				        } else {
				        	
				        	addAlbumImage(image, myId);
				        }
				        
			        }
		        }
	        }
	        
		    open();
		    
		    // insertWithOnConflict returns -1 on failure; with CONFLICT_REPLACE an existing row
		    // with the same _id is replaced, so repeated saves of one album keep a single row.
		    if (database == null || !database.isOpen() || database.insertWithOnConflict(ALBUM_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
		        	
		    	Logger.e("Fehler beim Hinzufuegen des Albums!");
		    	return false;
		    }
	        
        } catch (JSONException e) {
        	
	        e.printStackTrace();
	        Logger.e("Fehler beim Hinzufuegen des Albums!");
	        return false;
	    }
	    
        return true;
	}
	
	public boolean addAlbumImage(JSONObject albumImage, long parentalbum) {
		
		ContentValues values = new ContentValues();
		
		// The parent id comes from the caller rather than the JSON, so when called from addAlbum
		// an image is linked to the album whose array it was read from.
		values.put("albumid", parentalbum);
		
		try {

			long myId = (albumImage.has("AlbumImageID")) ? albumImage.getLong("AlbumImageID") : 0;
			values.put("_id", myId);
			values.put("name", (albumImage.has("Name")) ? albumImage.getString("Name") : null);
			values.put("timestamp", (albumImage.has("TimeStamp")) ? albumImage.getLong("TimeStamp") : 0);
            values.put("position", (albumImage.has("Position")) ? albumImage.getInt("Position") : 0);
            values.put("source", (albumImage.has("Source")) ? albumImage.getString("Source") : null);
            values.put("width", (albumImage.has("Width")) ? albumImage.getInt("Width") : 0);
            values.put("height", (albumImage.has("Height")) ? albumImage.getInt("Height") : 0);
            values.put("thumbnail", (albumImage.has("Thumbnail")) ? albumImage.getString("Thumbnail") : null);
			
			open();
			
	        if (database == null || !database.isOpen() || database.insertWithOnConflict(ALBUMIMAGE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
	        	
	        	Logger.e("Fehler beim Hinzufuegen des Album-Images!");
	        	return false;
	        }
    	
			
		} catch (JSONException e) {
		
			e.printStackTrace();
			Logger.e("Fehler beim Hinzufuegen des Album-Images!");
			return false;
		}
		
		return true;
	}
	
	public Album getAlbum(long albumID) {
		Logger.enter();
		
		Cursor cur = null;
		Album album = null;
		
		open();
		
		try {
			
			// With a unique _id and limit 1 there is at most one row; when nothing matches, the
			// method returns null, just as it does on any error.
			cur = getDataset(ALBUM_TABLE, "*", "WHERE _id=" + albumID,
					null, false, 1);
			
			if (cur != null) {
				
				if (cur.moveToFirst()) {
					album = fillAlbumWithCursor(cur);
				}
				
			} else {
				Logger.e("Fehler beim Abrufen des Albums!");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen des Albums!");
			
		} finally {
			
			if (cur != null && !cur.isClosed()) {
				
				cur.close();
			}
		}
		
		return album;
	}
	
	public Album getAlbum(String albumName) {

		Logger.enter();
		
		Cursor cur = null;
		Album album = null;
		
		open();
		
		// The LIKE pattern matches any album whose name contains albumName, and with limit 1 only
		// the first such row becomes the result; % or _ inside the name still act as wildcards,
		// and a null name is searched as the text "null".
		try {
			
			// Hochkommas verdoppeln, damit der Name das SQL-Literal nicht verlassen kann
			cur = getDataset(ALBUM_TABLE, "*", "WHERE " + "name LIKE '%" + String.valueOf(albumName).replace("'", "''") + "%'",
					null, false, 1);
			
			if (cur != null) {
				
				if (cur.moveToFirst()) {
					album = fillAlbumWithCursor(cur);
				}
				
			} else {
				Logger.e("Fehler beim Abrufen des Albums!");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen des Albums!");
			
		} finally {
			
			if (cur != null && !cur.isClosed()) {
				
				cur.close();
			}
		}
		
		return album;
	}

	public ArrayList<Album> getAlbums(int offset, int limit) {
		Logger.enter();
		
		ArrayList<Album> albums = new ArrayList<>();
		Cursor cur = null;
		
		open();
		
		try {
			
			// LEFT JOIN keeps albums without images: COUNT(i._id) skips the null image columns, so
			// such an album gets imagecount 0 and a null thumbnail. Because MIN(i._id) is the only
			// min or max aggregate, SQLite takes the bare i.thumbnail from the image row with the
			// smallest id; for album 5 with images 9 and 12 that gives imagecount 2 and the
			// thumbnail of image 9.
			cur = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
					            "a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
					            "GROUP BY a._id", "createdtimestamp", false, offset, limit);

			if (cur != null) {
				
				if (cur.moveToFirst()) {
					
					do {
						
						albums.add(fillAlbumWithCursor(cur));
						
					} while (cur.moveToNext());
				}
				
			} else {
				Logger.e("Fehler beim Abrufen der Albums!");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen der Albums!");
			
		} finally {
			
			if (cur != null && !cur.isClosed()) {
				
				cur.close();
			}
		}
		
		return albums;
	}

    /**
     * Passes 0 for both offset and limit; how a limit of 0 is treated is decided by getDataset.
     */
    public ArrayList<Album> getAlbums() {

        return getAlbums(0, 0);
    }

    /**
     * Same query as getAlbums, but keyed by album id; GROUP BY a._id yields one row per album, so
     * no key is written twice.
     */
    public HashMap<Long, Album> getAlbumsAsHashMap(int offset, int limit) {
        Logger.enter();

        HashMap<Long, Album> albums = new HashMap<>();
        Cursor cur = null;

        open();

        try {

            cur = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
                    "a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
                    "GROUP BY a._id", "createdtimestamp", false, offset, limit);

            if (cur != null) {

                if (cur.moveToFirst()) {

                    do {

                        Album album = fillAlbumWithCursor(cur);
                        albums.put(album.getId(), album);

                    } while (cur.moveToNext());
                }

            } else {
                Logger.e("Fehler beim Abrufen der Albums!");
            }

        } catch (Exception e) {

            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der Albums!");

        } finally {

            if (cur != null && !cur.isClosed()) {

                cur.close();
            }
        }

        return albums;
    }

	public AlbumImage getAlbumImage(long id) {
		
		Logger.enter();
		
		Cursor cur = null;
		AlbumImage image = null;
		
		String where = null;
		
		// An id of -1 sends no WHERE clause, so the image is built from whichever row getDataset
		// returns first.
		if (id != -1) {
			
			where = "WHERE _id=" + id;
		}
		
		try {
			
			cur = getDataset(ALBUMIMAGE_TABLE, "*", where,
					null, false, 1);
			
			if (cur != null) {
				
				if (cur.moveToFirst()) {
					image = new AlbumImage(cur);
				}
				
			} else {
				Logger.e("Fehler beim Abrufen des AlbumImages!");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen des AlbumImages!");
			
		} finally {
			
			if (cur != null && !cur.isClosed()) {
				
				cur.close();
			}
		}
		
		return image;
	}
	
	public ArrayList<AlbumImage> getAlbumImages(long albumId) {
		
		Logger.enter();
		
		// Stays null when the cursor is null or an exception is thrown, but becomes an empty list
		// when the album simply has no images, so callers must tell the two apart.
		ArrayList<AlbumImage> images = null;
		Cursor cur = null;
		AlbumImage image;
		
		open();
		
		try {
			
			// Rows come back ordered by the position column, which addAlbumImage fills from the
			// JSON Position field (0 when absent).
			cur = getDataset(ALBUMIMAGE_TABLE, "*", "WHERE albumid=" + albumId,
					"position", true, 0);
			
			if (cur != null) {
				
				images = new ArrayList<>();
				
				if (cur.moveToFirst()) {
					
					do {
						
						image = new AlbumImage(cur);
						
						images.add(image);
						
					} while (cur.moveToNext());
				}
				
			} else {
				Logger.e("Fehler beim Abrufen der AlbumImages!");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			images = null;
			Logger.e("Fehler beim Abrufen der AlbumImages!");
			
		} finally {
			
			if (cur != null && !cur.isClosed()) {
				
				cur.close();
			}
		}
		
		return images;
	}
	
	public void deleteAlbum(long id) {

		Logger.enter();
		// Only the album row is removed; its images stay until deleteImages is called with the
		// same id.
		del(ALBUM_TABLE, "_id=" + id);
	}
	
	public void deleteImages(long albumId) {
		Logger.enter();
		// Removes every image linked to the album through albumid, without touching the album row.
		del(ALBUMIMAGE_TABLE, "albumid=" + albumId);
	}
	
	// ********************************
    // PRIVATE GET UND SET
    // ********************************
    
	private Album fillAlbumWithCursor(Cursor cur) {

		Logger.enter();
		// Each column is read only when getColumnIndex finds it (not -1), because single-album
		// queries select just the album columns while the joined list queries add thumbnail and
		// imagecount; for an absent column the matching setter is simply skipped.
		Album album = new Album();
		int column;
		        
        column = cur.getColumnIndex("_id");
        
        if (column != -1) {
          album.setId(cur.getLong(column));
        }
        
        column = cur.getColumnIndex("name");
        
        if (column != -1) {
          album.setName(cur.getString(column));
        }
        
        column = cur.getColumnIndex("timestamp");
        
        if (column != -1) {
          album.setTimestamp(cur.getLong(column));
        }
        
        column = cur.getColumnIndex("createdtimestamp");
        
        if (column != -1) {
          album.setCreatedTimestamp(cur.getLong(column));
        }
        
        column = cur.getColumnIndex("coverphotoid");
        
        if (column != -1) {
          album.setCoverPhotoId(cur.getString(column));
        }
        
        column = cur.getColumnIndex("imagecount");
        
        if (column != -1) {
        	album.setImagecount(cur.getInt(column));
        }

		column = cur.getColumnIndex("thumbnail");

		if (column != -1) {
			album.setThumbnail(cur.getString(column));
		}

		column = cur.getColumnIndex("updatedtime");

		if (column != -1) {
			album.setUpdatedTime(cur.getLong(column));
		}

        column = cur.getColumnIndex("description");
        
        if (column != -1) {
        	album.setDescription(cur.getString(column));
        }

		return album;
	}
	
}
