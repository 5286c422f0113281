package com.Renrivo.android.slidernine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the slider: loaded from its url, or, when dataUrl (Base64 image bytes) is set,
 * decoded from that.
 */
public class Image implements Parcelable {

    private String url;
    private String description;
    private String title;
    private String dataUrl;

    public Image(String url) {
        this(url, null);
    }

    public Image(String url, String description) {
        this(url, description, null, null);
    }

    public Image(String url, String description, String title, String dataUrl) {
        this.url = url;
        this.description = description;
        this.title = title;
        this.dataUrl = dataUrl;
    }

    protected Image(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(dataUrl);
    }
}
