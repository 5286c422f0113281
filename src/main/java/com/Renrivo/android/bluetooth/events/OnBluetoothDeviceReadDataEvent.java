package com.Renrivo.android.bluetooth.events;

public class OnBluetoothDeviceReadDataEvent {
    private String data;

    public OnBluetoothDeviceReadDataEvent(String data) { this.data = data; }

    public String getData() {
        return data;
    }
}
