package com.Renrivo.android.slitte.events;

public class OnNFCEvent {
    private boolean activate;

    public OnNFCEvent(boolean activate) { this.activate = activate; }

    public boolean isActivate() {
        return activate;
    }
}
