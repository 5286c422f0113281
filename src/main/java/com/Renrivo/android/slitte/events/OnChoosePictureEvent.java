package com.Renrivo.android.slitte.events;

public class OnChoosePictureEvent {
    private String url;

    public OnChoosePictureEvent(String url) { this.url = url; }

    public String getURL() {
        return url;
    }
}
