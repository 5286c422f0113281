/*
 * Bridges a JavaScript request to connect or disconnect a Bluetooth device. call() picks connect
 * or disconnect from the connect flag and hands the work to the call interface. The outcome comes
 * back through the named JavaScript callback, with a Boolean result wrapped in
 * DeviceConnecCallResponse.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Dieser Call verbindet ein Bluetooth-Gerät (connect: true) oder trennt die bestehende Verbindung (connect: false).
 * Ohne uuid wird die Serial-Port-UUID verwendet.
 */
public class BluetoothConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    private String mac;

    private String uuid;

    @JSONRequired
    private boolean connect;

    private String heartbeat;

    public BluetoothConnectCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Connecting needs a MAC address: with connect true and mac null nothing is called and the
        // callback is never injected. Disconnecting needs no MAC.
        if (mac != null || !connect) {
            // The default is set before branching, but only the connect path passes uuid on to the
            // call interface.
            if (uuid == null) {
                uuid = "00001101-0000-1000-8000-00805f9b34fb";
            }

            if (connect) {
                _requestHandler.getCallInterface().connectBluetoothDevice(mac, uuid, heartbeat, new Callback<Object>() {
                    @Override
                    public void callback(Object result) {
                        // Only a Boolean result is wrapped; any other type, null included, reaches
                        // the script callback as it is.
                        injectJavascript(_requestHandler, callback, result instanceof Boolean ? new DeviceConnecCallResponse((Boolean) result) : result);
                    }
                });
            } else {
                _requestHandler.getCallInterface().disconnectBluetoothDevice(new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        // The Boolean is unboxed into the response's boolean field.
                        injectJavascript(_requestHandler, callback, new DeviceConnecCallResponse(success));
                    }
                });
            }
        }
    }

    /**
     * Holds one boolean outcome, which isConnected returns as given, also after a disconnect.
     */
    public class DeviceConnecCallResponse {
        private boolean operationSucceed;

        DeviceConnecCallResponse(boolean operationSucceed) {
            this.operationSucceed = operationSucceed;
        }

        public boolean isConnected() {
            return operationSucceed;
        }

    }

}
