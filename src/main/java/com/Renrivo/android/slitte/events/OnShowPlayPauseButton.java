package com.Renrivo.android.slitte.events;

public class OnShowPlayPauseButton {
    private boolean showing;

    public OnShowPlayPauseButton(boolean showing) { this.showing = showing; }

    public boolean isShowing() {
        return showing;
    }
}
