package com.Renrivo.android.chayns.api.models;

public class DeviceSettings {

    private Logging logging;

    public Logging getLogging() {
        return logging;
    }
}
