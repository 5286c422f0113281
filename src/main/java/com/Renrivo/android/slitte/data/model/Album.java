package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A photo album; the times are unix seconds.
 */
public class Album implements Parcelable {

    public enum eAlbumSortTypes {CREATED_TIME, UPDATED_TIME}

    /** Newest first, by creation or by last update. */
    public static class AlbumComperator implements Comparator<Album> {
        private final eAlbumSortTypes sortType;

        public AlbumComperator(eAlbumSortTypes sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Album a, Album b) {
            long x = sortType == eAlbumSortTypes.CREATED_TIME ? a.createdTimestamp : a.updatedTime;
            long y = sortType == eAlbumSortTypes.CREATED_TIME ? b.createdTimestamp : b.updatedTime;
            return x > y ? -1 : (x == y ? 0 : 1);
        }
    }

    private long id;
    private String name;
    private String description;
    private long timestamp;
    private long createdTimestamp;
    private long updatedTime;
    private String coverPhotoId;
    private int imagecount;
    private String thumbnail;
    private ArrayList<AlbumImage> images;
    private transient boolean hasAnimated;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setCreatedTimestamp(long createdTimestamp) { this.createdTimestamp = createdTimestamp; }
    public long getUpdatedTime() { return updatedTime; }
    public void setUpdatedTime(long updatedTime) { this.updatedTime = updatedTime; }
    public void setCoverPhotoId(String coverPhotoId) { this.coverPhotoId = coverPhotoId; }
    public int getImageCount() { return imagecount; }
    public void setImagecount(int imagecount) { this.imagecount = imagecount; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public ArrayList<AlbumImage> getImages() { return images; }
    public void setImages(ArrayList<AlbumImage> images) { this.images = images; }
    public boolean isHasAnimated() { return hasAnimated; }
    public void setHasAnimated(boolean hasAnimated) { this.hasAnimated = hasAnimated; }

    public void setAllValues(Album other) {
        id = other.id;
        name = other.name;
        description = other.description;
        timestamp = other.timestamp;
        createdTimestamp = other.createdTimestamp;
        updatedTime = other.updatedTime;
        coverPhotoId = other.coverPhotoId;
        imagecount = other.imagecount;
        thumbnail = other.thumbnail;
        images = other.images;
        hasAnimated = other.hasAnimated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Album.class);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
