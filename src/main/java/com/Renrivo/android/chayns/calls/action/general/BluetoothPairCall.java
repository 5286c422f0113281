/*
 * Pairs or unpairs one Bluetooth device by MAC address, or unpairs every device, and reports
 * success to the named JavaScript callback. With a MAC, connect chooses pairing (true) or
 * unpairing (false), and unpairAll is ignored. Without a MAC, only unpairAll true leads to a call.
 * Each of the three paths wraps the Boolean outcome in DevicePairCallResponse.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothPairCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    private String mac;

    private boolean unpairAll;

    @JSONRequired
    private boolean connect;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (mac != null) {
            if (connect) {
                _requestHandler.getCallInterface().pairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        // The success Boolean is unboxed into the response's boolean field.
                        injectJavascript(_requestHandler,callback, new DevicePairCallResponse(success));
                    }
                });
            } else {
                _requestHandler.getCallInterface().unpairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        injectJavascript(_requestHandler,callback, new DevicePairCallResponse(success));
                    }
                });
            }
        } else {
            // With no MAC and unpairAll false the request does nothing and the callback is never
            // injected.
            if (unpairAll) {
                _requestHandler.getCallInterface().unpairAllBluetoothDevices(new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        injectJavascript(_requestHandler,callback, new DevicePairCallResponse(success));
                    }
                });
            }
        }
    }

    /**
     * Holds the outcome of whichever operation ran. isPaired returns that success flag even after
     * an unpair, so there true means the unpair succeeded.
     */
    public class DevicePairCallResponse {
        boolean operationSucceed;

        DevicePairCallResponse(boolean operationSucceed) {
            this.operationSucceed = operationSucceed;
        }

        public boolean isPaired() {
            return operationSucceed;
        }

    }
}
