package com.Renrivo.android.chayns.calls.data;

/**
 * A wifi network the BLE peer found; handed on to the tapp as it came.
 */
public class BleAccessPoint {

    private String ssid;
    private String bssid;
    private int security;
    private int signalStrength;
    private int channel;
}
