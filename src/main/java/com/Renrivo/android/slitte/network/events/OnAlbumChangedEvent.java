package com.Renrivo.android.slitte.network.events;

public class OnAlbumChangedEvent {
    public OnAlbumChangedEvent() {}
}
