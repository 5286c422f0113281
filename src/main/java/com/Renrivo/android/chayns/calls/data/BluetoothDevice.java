package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

public class BluetoothDevice {

    private String name;
    private String macAddress;
    private ArrayList<String> uuids;
    private int type;
    private boolean paired;
    private boolean connected;

    public BluetoothDevice(String name, String macAddress, ArrayList<String> uuids, int type, boolean paired, boolean connected) {
        this.name = name;
        this.macAddress = macAddress;
        this.uuids = uuids;
        this.type = type;
        this.paired = paired;
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public ArrayList<String> getUUIDS() {
        return uuids;
    }

    public int getType() {
        return type;
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isConnected() {
        return connected;
    }
}
