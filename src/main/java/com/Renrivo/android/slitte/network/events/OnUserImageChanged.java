package com.Renrivo.android.slitte.network.events;

public class OnUserImageChanged {
    private boolean changed;

    public OnUserImageChanged() {}
    public OnUserImageChanged(boolean changed) { this.changed = changed; }

    public boolean isChanged() {
        return changed;
    }
}
