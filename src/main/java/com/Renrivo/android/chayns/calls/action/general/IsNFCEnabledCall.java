package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IsNFCEnabledCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, new IsNFCEnabledCallResponse(aRequestHandler.getCallInterface().isNFCAvailable(), aRequestHandler.getCallInterface().isNFCEnabled()));
    }

    private class IsNFCEnabledCallResponse {
        private boolean available, enabled;

        public IsNFCEnabledCallResponse(boolean aAvailable, boolean aEnabled) {
            available = aAvailable;
            enabled = aEnabled;
        }
    }
}
