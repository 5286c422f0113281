package com.Renrivo.labs.blescanner.enums;

public enum ServiceState {
    STARTED,
    CREATED,
    STOPPED
}
