package com.Renrivo.android.slitte.events;

public class OnPushArrivedEvent {
    private String pushMessage;

    public OnPushArrivedEvent(String pushMessage) { this.pushMessage = pushMessage; }

    public String getPushMessage() {
        return pushMessage;
    }
}
