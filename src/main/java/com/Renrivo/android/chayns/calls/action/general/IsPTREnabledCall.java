package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IsPTREnabledCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, new IsPTREnabledCallResponse(aRequestHandler.getCallInterface().isPTREnabled()));
    }

    private class IsPTREnabledCallResponse {
        private boolean enabled;

        public IsPTREnabledCallResponse(boolean aEnabled) {
            enabled = aEnabled;
        }
    }
}
