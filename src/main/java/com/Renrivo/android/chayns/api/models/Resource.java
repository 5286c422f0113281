package com.Renrivo.android.chayns.api.models;

public class Resource {

    private int id;

    private String url;

    private String downloadUrl;

    private int timestamp;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
