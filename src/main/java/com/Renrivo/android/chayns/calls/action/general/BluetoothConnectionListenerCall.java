/*
 * Turns on or off a listener for Bluetooth connections through the call interface and forwards
 * reported devices to the named JavaScript callback. Only BluetoothDevice results reach
 * JavaScript, copied field by field into a response object.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class BluetoothConnectionListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    /**
     * Passed unchanged to startBluetoothConnectionListener; this method does not branch on it.
     */
    @JSONRequired
    private boolean enabled;

    public BluetoothConnectionListenerCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().startBluetoothConnectionListener(enabled, new Callback<Object>() {

            @Override
            public void callback(Object result) {
                // Results of any other type, including null, are dropped and nothing is injected.
                if (result instanceof BluetoothDevice) {
                    injectJavascript(_requestHandler, callback, new BluetoothConnectedResponse((BluetoothDevice) result));
                }
            }
        });
    }

    /**
     * Flat copy of the device's name, MAC, UUID list, type, and pairing and connection state,
     * taken when the result arrives.
     */
    private class BluetoothConnectedResponse {

        private String name;

        private String mac;

        private ArrayList<String> uuids;

        private int type;

        private boolean paired;

        private boolean connected;

        public BluetoothConnectedResponse(BluetoothDevice bluetoothDevice) {
            this.name = bluetoothDevice.getName();
            this.mac = bluetoothDevice.getMacAddress();
            this.uuids = bluetoothDevice.getUUIDS();
            this.type = bluetoothDevice.getType();
            this.paired = bluetoothDevice.isPaired();
            this.connected = bluetoothDevice.isConnected();
        }
    }
}
