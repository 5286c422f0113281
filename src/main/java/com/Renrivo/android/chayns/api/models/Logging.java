package com.Renrivo.android.chayns.api.models;

public class Logging {

    private boolean enabled;

    private int level;

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }
}
