/*
 * Asks the call interface for the location permission state, passing showAppInfo on, and reports
 * the Boolean answer to the named JavaScript callback as enabled.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Dieser Call fragt die Berechtigung für die Standortbestimmung ab.
 */
public class CheckGeoLocationPermissionCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    /**
     * Forwarded unchanged; what it changes is decided inside geoLocationRequest.
     */
    @JSONRequired
    private boolean showAppInfo;

    public CheckGeoLocationPermissionCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().geoLocationRequest(showAppInfo, new com.Renrivo.android.chayns.calls.data.Callback<Boolean>() {
            @Override
            public void callback(Boolean data) {
                // The Boolean is unboxed into the response's boolean field, so a null answer would
                // throw here instead of reaching the script.
                injectJavascript(_requestHandler,callback, new CheckGeoLocationCallResponse(data));
            }
        });
    }

    private class CheckGeoLocationCallResponse {

        private boolean enabled;

        public CheckGeoLocationCallResponse(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
