/*
 * Reports whether Google Pay can be used. call asks the handler's call interface through
 * isGooglePayAvailable and, once that interface delivers a GooglePayAvailableResponse, hands it to
 * injectJavascript together with the callback name.
 */
package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Gibt an, ob Google Pay verfügbar ist.
 */

public class GooglePayAvailableCall extends BaseChaynsCall {

    @JSONRequired private String callback;

    @SuppressWarnings("unused")
    public static class GooglePayAvailableResponse {
        private boolean available;

        public GooglePayAvailableResponse(boolean _available) {
            available = _available;
        }
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a callback name there is nowhere to deliver the answer, so the availability
        // check is skipped entirely.
        if (callback != null) {
            _requestHandler.getCallInterface().isGooglePayAvailable(new Callback<GooglePayAvailableResponse>() {
                @Override
                public void callback(GooglePayAvailableResponse data) {
                    injectJavascript(_requestHandler, callback, data);
                }
            });
        }
    }
}
