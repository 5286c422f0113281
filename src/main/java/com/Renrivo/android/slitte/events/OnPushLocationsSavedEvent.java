package com.Renrivo.android.slitte.events;

public class OnPushLocationsSavedEvent {
    private boolean saved;

    public OnPushLocationsSavedEvent(boolean saved) { this.saved = saved; }

    public boolean isSaved() {
        return saved;
    }
}
