package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;

import com.Renrivo.android.slitte.SlitteApp;
import com.squareup.picasso.Picasso;

/**
 * A picture of an album, read from a row of the albumimages table.
 */
public class AlbumImage {

    private long id;
    private String name;
    private String source;
    private String thumbnail;

    public AlbumImage(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        source = cursor.getString(cursor.getColumnIndex("source"));
        thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
    }

    public String getName() { return name; }
    public String getSource() { return source; }
    public String getThumbnail() { return thumbnail; }

    /** Drops the cached pictures of a removed image. */
    public static void deleteImages(String source, String thumbnail) {
        Picasso picasso = Picasso.with(SlitteApp.getAppContext());
        if (source != null) picasso.invalidate(source);
        if (thumbnail != null) picasso.invalidate(thumbnail);
    }
}
