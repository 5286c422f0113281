package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Opens the login (params are passed to the login page) and answers whether it succeeded.
 */
public class TobitLoginCall extends BaseChaynsCall {
    private String params, callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().login(params, new Callback<Boolean>() {
            @Override
            public void callback(Boolean aLoggedIn) {
                injectJavascript(aRequestHandler, callback, new TobitLoginCallResponse(aLoggedIn != null && aLoggedIn));
            }
        });
    }

    private class TobitLoginCallResponse {
        private boolean loggedIn;

        public TobitLoginCallResponse(boolean aLoggedIn) {
            loggedIn = aLoggedIn;
        }
    }
}
