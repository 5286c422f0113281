package com.Renrivo.android.bluetooth.events;

public class OnBluetoothErrorEvent {
    private int error;

    public OnBluetoothErrorEvent(int error) { this.error = error; }

    public int getError() {
        return error;
    }
}
