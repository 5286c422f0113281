package com.Renrivo.labs.blescanner.enums;

public enum BleErrorInfo {
    BIND_SERVICE_FAILED,
    CONNECTING_TIMEOUT,
    CONNECTION_LOST,
    SERVICE_DISCOVERY_FAILED,
    EXCEPTION
}
