package com.Renrivo.android.slitte.events;

public class OnLoggedInEvent {
    private boolean success;

    public OnLoggedInEvent(boolean success) { this.success = success; }

    public boolean isSuccess() {
        return success;
    }
}
