package com.Renrivo.android.slitte.events;

public class OnAccountDataLoaded {
    public OnAccountDataLoaded() {}
}
