package com.Renrivo.android.slitte.events;

public class OnBluetoothEnabledCallback {
    public OnBluetoothEnabledCallback() {}
}
