package com.Renrivo.labs.blescanner.interfaces;

import android.os.ParcelUuid;

import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;

public interface BleConnectionCallback {
    /** services discovered and the characteristics of the scan filter read */
    void onConnected(BleDevice device);

    void onCharacteristicRead(BleDevice device, ParcelUuid characteristicUuid, byte[] value);

    void onDisconnected(BleDevice device);

    void onBleError(BleErrorType type, BleErrorInfo info, Exception e);
}
