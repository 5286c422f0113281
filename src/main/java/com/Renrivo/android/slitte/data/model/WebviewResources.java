package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

public class WebviewResources {

    private int timestamp;
    private long maxResourceSize;
    private ArrayList<WebviewResource> resources;

    public WebviewResources(int timestamp, long maxResourceSize, ArrayList<WebviewResource> resources) {
        this.timestamp = timestamp;
        this.maxResourceSize = maxResourceSize;
        this.resources = resources;
    }

    public int getTimestamp() { return timestamp; }
    public ArrayList<WebviewResource> getResources() { return resources; }
}
