package com.Renrivo.android.bluetooth;

/** The error codes of the Bluetooth calls, as handed to the pages. */
public class BluetoothError {
    public static final int BLUETOOTH_NOT_AVAILABLE = 1;
    public static final int BLUETOOTH_NOT_ENABLED = 2;
    public static final int DEVICE_NOT_FOUND = 3;
    public static final int UUID_NULL = 4;
    public static final int CONNECTION_ALREADY_ESTABLISHED = 5;
    public static final int CONNECT_ERROR = 6;
    public static final int READ_ERROR = 7;
    public static final int WRITE_ERROR = 8;
}
