package com.Renrivo.android.slitte.events;

public class OnCheckedInEvent {
    public OnCheckedInEvent() {}
}
