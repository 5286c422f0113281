package com.Renrivo.android.chayns.api.models;

public class Video {

    private String url;

    private int timestamp;

    public String getUrl() {
        return url;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
