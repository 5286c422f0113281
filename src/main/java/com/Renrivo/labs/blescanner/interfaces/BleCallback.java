package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.enums.BleIntentType;

public interface BleCallback {
    void onUpdate(BleIntentType type, BleDevice device);
}
