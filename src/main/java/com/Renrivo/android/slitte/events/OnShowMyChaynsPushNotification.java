package com.Renrivo.android.slitte.events;

public class OnShowMyChaynsPushNotification {
    private String siteId;

    public OnShowMyChaynsPushNotification(String siteId) { this.siteId = siteId; }

    public String getSiteId() {
        return siteId;
    }
}
