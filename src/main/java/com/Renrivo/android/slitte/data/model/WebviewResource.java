package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.Resource;

/**
 * A web resource kept on the device for the web views, with how it was served.
 */
public class WebviewResource {

    private int id;
    private String url;
    private String downloadUrl;
    private long timestamp;
    private String mimeType;
    private String encoding;

    public WebviewResource(Resource resource) {
        id = resource.getId();
        url = resource.getUrl();
        downloadUrl = resource.getDownloadUrl();
        timestamp = resource.getTimestamp();
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getDownloadUrl() { return downloadUrl; }
    public long getTimestamp() { return timestamp; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
}
