package com.Renrivo.android.slitte.events;

public class OnLoggedOutEvent {
    public OnLoggedOutEvent() {}
}
