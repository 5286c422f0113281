/*
 * Turns Bluetooth on if needed and reports the resulting state to a script callback, wrapped in an
 * object with a single enabled flag. If Bluetooth is off, enabledBluetooth is asked to switch it
 * on and its answer is injected; if it is already on, the current state is injected right away.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class EnableBluetoothCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (!aRequestHandler.getCallInterface().isBluetoothEnabled()) {
            aRequestHandler.getCallInterface().enabledBluetooth(new Callback<Boolean>() {
                @Override
                public void callback(Boolean aEnabled) {
                    injectJavascript(aRequestHandler, callback, new EnableBluetoothCallResponse(aEnabled));
                }
            });
        } else {
            // isBluetoothEnabled is queried again here rather than passing a fixed true.
            if (callback != null) {
                injectJavascript(aRequestHandler, callback, new EnableBluetoothCallResponse(aRequestHandler.getCallInterface().isBluetoothEnabled()));
            }
        }
    }
    //endregion

    //region classes
    private class EnableBluetoothCallResponse {
        private boolean enabled;

        /**
         * The parameter is a primitive, so passing a null Boolean from the host callback throws
         * NullPointerException on unboxing.
         */
        public EnableBluetoothCallResponse(boolean aEnabled) {
            enabled = aEnabled;
        }
    }
    //endregion
}
