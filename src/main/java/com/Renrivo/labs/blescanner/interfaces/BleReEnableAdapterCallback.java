package com.Renrivo.labs.blescanner.interfaces;

public interface BleReEnableAdapterCallback {
    void onReEnabled();
}
