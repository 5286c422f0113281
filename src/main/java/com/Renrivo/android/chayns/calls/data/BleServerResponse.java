package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;
import java.util.List;

public class BleServerResponse {

    private int bleStatus;
    private List<BleDevice> devices = new ArrayList<>();

    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public List<BleDevice> getDevices() {
        return devices;
    }
}
