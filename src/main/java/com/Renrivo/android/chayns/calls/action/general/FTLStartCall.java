/*
 * Starts or stops an FTL game depending on enabled. Starting passes a listener to startFTLGame,
 * and each status report it delivers is injected into the named script callback. Stopping calls
 * stopFTLGame and sends nothing back. Each report wraps a code and a description in a nested event
 * object.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class FTLStartCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // When enabled is false, stopFTLGame is called even if no game was started.
        if (enabled) {
            aRequestHandler.getCallInterface().startFTLGame(new Callback<FTLStartCallResponse>() {
                @Override
                public void callback(FTLStartCallResponse aFTLStartCallResponse) {
                    injectJavascript(aRequestHandler, callback, aFTLStartCallResponse);
                }
            });
        } else {
            aRequestHandler.getCallInterface().stopFTLGame();
        }
    }
    //endregion

    //region classes
    public static class FTLStartCallResponse {
        private FTLStatus event;

        /**
         * Builds the nested status, e.g. (3, "x") yields an event holding code 3 and description
         * "x".
         */
        public FTLStartCallResponse(int aCode, String aDescription) {
            event = new FTLStatus(aCode, aDescription);
        }

        private class FTLStatus {
            private int code;
            private String description;

            public FTLStatus(int aCode, String aDescription) {
                code = aCode;
                description = aDescription;
            }
        }
    }
    //endregion
}
