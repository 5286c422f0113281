package com.Renrivo.android.slitte.network.events;

public class OnUpdateAvailableEvent {
    public OnUpdateAvailableEvent() {}
}
