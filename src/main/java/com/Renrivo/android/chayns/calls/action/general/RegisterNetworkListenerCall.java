package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Answers the current network state at once and again on every change.
 */
public class RegisterNetworkListenerCall extends BaseChaynsCall {
    public static class NetworkInfo {
        private int type;
        private boolean isConnected;

        public NetworkInfo(int aType, boolean aIsConnected) {
            type = aType;
            isConnected = aIsConnected;
        }
    }

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getNetworkInfo());
        aRequestHandler.getCallInterface().registerNetworkChange(new Callback<NetworkInfo>() {
            @Override
            public void callback(NetworkInfo aNetworkInfo) {
                injectJavascript(aRequestHandler, callback, aNetworkInfo);
            }
        });
    }
}
