package com.Renrivo.android.slitte.events;

public class OnRequestPermissionsChangedEvent {
    private boolean success;

    public OnRequestPermissionsChangedEvent(boolean success) { this.success = success; }

    public boolean isSuccess() {
        return success;
    }
}
