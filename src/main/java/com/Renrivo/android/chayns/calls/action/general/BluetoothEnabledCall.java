package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BluetoothEnabledCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, new BluetoothEnabledCallResponse(aRequestHandler.getCallInterface().isBluetoothEnabled()));
    }

    private class BluetoothEnabledCallResponse {
        private boolean enabled;

        public BluetoothEnabledCallResponse(boolean aEnabled) {
            enabled = aEnabled;
        }
    }
}
