package com.Renrivo.android.chayns.calls.data;

public class ConnectedBluetoothDevice {

    private String name;
    private String macAddress;
    private boolean connected;

    public ConnectedBluetoothDevice(String name, String macAddress, boolean connected) {
        this.name = name;
        this.macAddress = macAddress;
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isConnected() {
        return connected;
    }
}
