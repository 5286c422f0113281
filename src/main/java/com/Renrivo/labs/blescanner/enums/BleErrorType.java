package com.Renrivo.labs.blescanner.enums;

public enum BleErrorType {
    BLE_CONNECT_ERROR,
    BLE_DISCONNECT_ERROR
}
