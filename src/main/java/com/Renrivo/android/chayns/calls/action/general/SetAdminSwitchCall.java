package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * While enabled, the callback gets the user mode (1 admin, 0 user) whenever the admin switch is used.
 */
public class SetAdminSwitchCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().registerSetAdminSwitch(enabled ? new Callback<Integer>() {
            @Override
            public void callback(Integer aMode) {
                injectJavascript(aRequestHandler, callback, new SetAdminSwitchCallResponse(aMode));
            }
        } : null);
    }

    private class SetAdminSwitchCallResponse {
        private int mode;

        public SetAdminSwitchCallResponse(int aMode) {
            mode = aMode;
        }
    }
}
