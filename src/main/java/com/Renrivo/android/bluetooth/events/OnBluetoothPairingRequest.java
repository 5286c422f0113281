package com.Renrivo.android.bluetooth.events;

import android.bluetooth.BluetoothDevice;

public class OnBluetoothPairingRequest {
    private BluetoothDevice device;

    public OnBluetoothPairingRequest(BluetoothDevice device) { this.device = device; }

    public BluetoothDevice getDevice() {
        return device;
    }
}
