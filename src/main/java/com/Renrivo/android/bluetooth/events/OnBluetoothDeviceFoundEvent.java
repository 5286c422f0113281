package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

public class OnBluetoothDeviceFoundEvent {
    private Device device;

    public OnBluetoothDeviceFoundEvent(Device device) { this.device = device; }

    public Device getDevice() {
        return device;
    }
}
