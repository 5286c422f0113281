/*
 * Sends a data string to the connected Bluetooth device and passes whatever the call interface
 * reports back to the named JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Dieser Call sendet Daten an das verbundene Bluetooth-Gerät.
 */
public class BluetoothWriteCall extends BaseChaynsCall  {

    @JSONRequired
    private String callback;

    @JSONRequired
    private String data;

    public BluetoothWriteCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Null data skips the write, and the callback then never fires; an empty string is still
        // sent.
        if (data != null) {
            _requestHandler.getCallInterface().writeToBluetoothDevice(data, new Callback<Object>() {
                @Override
                public void callback(Object result) {
                    // The result is not wrapped, so its shape is whatever writeToBluetoothDevice
                    // delivers.
                    injectJavascript(_requestHandler,callback, result);
                }
            });
        }
    }
}
