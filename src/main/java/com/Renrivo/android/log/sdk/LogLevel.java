package com.Renrivo.android.log.sdk;

public enum LogLevel {

    INFORMATION(1),
    WARNING(2),
    ERROR(3),
    CRITICAL(4),
    REQUEST(0);

    private int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
