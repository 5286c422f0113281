package com.Renrivo.android.slitte.events;

public class OnBackgroundImageUpdate {
    private boolean isVideoOrCurrentTapp;

    public OnBackgroundImageUpdate() {}
    public OnBackgroundImageUpdate(boolean isVideoOrCurrentTapp) { this.isVideoOrCurrentTapp = isVideoOrCurrentTapp; }

    public boolean isVideoOrCurrentTapp() {
        return isVideoOrCurrentTapp;
    }
}
