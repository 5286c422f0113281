package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AirdentifyAdvertisedCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Boolean withWake;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, new AirdentifyAdvertisedCallResponse(aRequestHandler.getCallInterface().bleIdentifierAdvertised(withWake)));
    }

    private class AirdentifyAdvertisedCallResponse {
        private boolean advertised;

        public AirdentifyAdvertisedCallResponse(boolean aAdvertised) {
            advertised = aAdvertised;
        }
    }
}
