package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;

public class OnNetworkChangeEvent {
    private ChaynsNetworkFactory.RegisterNetworkListenerResponse response;

    public OnNetworkChangeEvent(ChaynsNetworkFactory.RegisterNetworkListenerResponse response) { this.response = response; }

    public ChaynsNetworkFactory.RegisterNetworkListenerResponse getResponse() {
        return response;
    }
}
