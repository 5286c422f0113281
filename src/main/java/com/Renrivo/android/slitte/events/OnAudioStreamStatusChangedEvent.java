package com.Renrivo.android.slitte.events;

public class OnAudioStreamStatusChangedEvent {
    private boolean isPlaying;

    public OnAudioStreamStatusChangedEvent(boolean isPlaying) { this.isPlaying = isPlaying; }

    public boolean isIsPlaying() {
        return isPlaying;
    }
}
