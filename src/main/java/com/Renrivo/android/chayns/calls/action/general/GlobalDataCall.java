package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the global information (app, device, user); the asking page is marked as a chayns tapp.
 */
public class GlobalDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().setIsChaynsTapp();
        injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getGlobalInformation());
    }
}
