package com.Renrivo.android.slitte.events;

public class OnSelectAlbumEvent {
    private String selectedAlbum;

    public OnSelectAlbumEvent(String selectedAlbum) { this.selectedAlbum = selectedAlbum; }

    public String getSelectedAlbum() {
        return selectedAlbum;
    }
}
