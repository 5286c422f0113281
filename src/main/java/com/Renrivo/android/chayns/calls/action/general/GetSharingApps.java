package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class GetSharingApps extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, new GetSharingAppsResponse(aRequestHandler.getCallInterface().getSharingApps()));
    }

    private class GetSharingAppsResponse {
        private ArrayList<String> availableSharingApps;

        public GetSharingAppsResponse(ArrayList<String> aApps) {
            availableSharingApps = aApps;
        }
    }
}
