package com.Renrivo.android.bluetooth.events;

/** The device that is connected now, or null. */
public interface ConnectedDeviceCallback<T> {
    void callback(T value);
}
