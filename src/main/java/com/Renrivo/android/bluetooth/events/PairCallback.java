package com.Renrivo.android.bluetooth.events;

/** The result of connecting, disconnecting, pairing or unpairing a device. */
public interface PairCallback<T> {
    void callback(T value);
}
