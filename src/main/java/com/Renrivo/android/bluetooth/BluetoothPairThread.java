package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.Renrivo.android.bluetooth.events.PairCallback;

/**
 * Starts bonding with a device off the caller's thread; the outcome arrives as a bond-state
 * broadcast. The callback hears false at once when the request is refused.
 */
public class BluetoothPairThread extends Thread {

    private final BluetoothDevice m_device;
    private final PairCallback<Boolean> m_callback;

    public BluetoothPairThread(BluetoothDevice device, PairCallback<Boolean> callback) {
        m_device = device;
        m_callback = callback;
    }

    @Override
    public void run() {
        pair(m_device);
    }

    public void pair(BluetoothDevice device) {
        if (!device.createBond()) failed();
    }

    /** Removes the bond through the hidden BluetoothDevice.removeBond(). */
    public void unpair(BluetoothDevice device) {
        try {
            if (!(Boolean) device.getClass().getMethod("removeBond").invoke(device)) failed();
        } catch (Exception e) {
            failed();
        }
    }

    private void failed() {
        if (m_callback != null) m_callback.callback(false);
    }
}
