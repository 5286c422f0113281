/*
 * Starts or stops a Bluetooth device scan for a JavaScript caller. When enabled, one Callback
 * passed to scanForBluetoothDevices receives the results. Each result is sorted by its runtime
 * type into one of three response shapes before it is injected into the named JavaScript callback.
 * When disabled, the scan is stopped and no callback is injected.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ConnectedBluetoothDevice;

import java.util.ArrayList;

/**
 * Dieser Call startet (enabled: true) oder stoppt (enabled: false) die Suche nach Bluetooth-Geräten.
 */
public class BluetoothSearchCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean enabled;

    public BluetoothSearchCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (enabled) {
            // This single Callback handles all three result kinds under the same script callback
            // name, so the script must tell them apart by their fields.
            _requestHandler.getCallInterface().scanForBluetoothDevices(new Callback<Object>() {

                @Override
                public void callback(Object result) {
                    // Checked in order: BluetoothDevice, then Boolean, then
                    // ConnectedBluetoothDevice. A result of any other type, or null, is dropped.
                    if (result instanceof BluetoothDevice) {
                        injectJavascript(_requestHandler,callback, new BluetoothSearchCallResponse((BluetoothDevice) result));
                    } else if (result instanceof Boolean) {
                        // A Boolean result is reported as the scanFinished flag.
                        injectJavascript(_requestHandler,callback, new BluetoothScanFinishedCallResponse((Boolean) result));
                    } else if (result instanceof ConnectedBluetoothDevice) {
                        injectJavascript(_requestHandler,callback, new BluetoothPairedCallResponse((ConnectedBluetoothDevice) result));
                    }
                }
            });
        } else {
            // Stopping takes no callback, so the script gets no confirmation.
            _requestHandler.getCallInterface().stopBluetoothScan();
        }
    }

    private class BluetoothSearchCallResponse {

        private String name;

        private String mac;

        private ArrayList<String> uuids;

        private int type;

        private boolean paired;

        private boolean connected;

        public BluetoothSearchCallResponse(BluetoothDevice bluetoothDevice) {
            this.name = bluetoothDevice.getName();
            this.mac = bluetoothDevice.getMacAddress();
            this.uuids = bluetoothDevice.getUUIDS();
            this.type = bluetoothDevice.getType();
            this.paired = bluetoothDevice.isPaired();
            this.connected = bluetoothDevice.isConnected();
        }
    }

    private class BluetoothScanFinishedCallResponse {
        private boolean scanFinished;

        public BluetoothScanFinishedCallResponse(boolean scanFinished) {
            this.scanFinished = scanFinished;
        }
    }

    /**
     * Its field names macAddress and connectionOk differ from the mac and connected fields of the
     * device response, so the script sees different keys for this kind.
     */
    private class BluetoothPairedCallResponse {
        String name;
        String macAddress;
        boolean connectionOk;

        public BluetoothPairedCallResponse(final ConnectedBluetoothDevice connectedBluetoothDevice) {
            this.connectionOk = connectedBluetoothDevice.isConnected();
            this.macAddress = connectedBluetoothDevice.getMacAddress();
            this.name = connectedBluetoothDevice.getName();
        }
    }
}
