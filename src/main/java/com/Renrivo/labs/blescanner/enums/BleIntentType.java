package com.Renrivo.labs.blescanner.enums;

public enum BleIntentType {
    SCAN_ERROR,
    SCAN_PERIOD,
    SCAN_STARTED,
    SCAN_STOPPED,
    DEVICE_FOUND,
    SERVICE_CREATED,
    SERVICE_STARTED,
    SERVICE_STOPPED,
    SERVICE_BOUNDED,
    SERVICE_BOUNDED_ERROR,
    SERVICE_ALREADY_BOUNDED,
    SERVICE_ALREADY_STARTED,
    SERVICE_STARTED_FAILED,
    SERVICE_STOPPED_FAILED;

    public String getIntentName() {
        return "com.Renrivo.labs.blescanner." + name();
    }
}
