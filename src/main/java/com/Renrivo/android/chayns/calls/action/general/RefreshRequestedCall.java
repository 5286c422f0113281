package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class RefreshRequestedCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().registerRefreshRequest(enabled ? new Callback<Void>() {
            @Override
            public void callback(Void aVoid) {
                injectJavascript(aRequestHandler, callback, null);
            }
        } : null);
    }
}
