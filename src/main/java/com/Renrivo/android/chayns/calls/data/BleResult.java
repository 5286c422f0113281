package com.Renrivo.android.chayns.calls.data;

public class BleResult {

    private int command;
    private int result;
    private BleAccessPoint accessPoint;
    private String wlanMacAddress;

    public int getCommand() {
        return command;
    }

    public int getResult() {
        return result;
    }

    public BleAccessPoint getAccessPoint() {
        return accessPoint;
    }

    public String getWlanMacAddress() {
        return wlanMacAddress;
    }
}
