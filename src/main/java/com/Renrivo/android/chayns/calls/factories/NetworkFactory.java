package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface NetworkFactory {

    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo();

    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback);
}
