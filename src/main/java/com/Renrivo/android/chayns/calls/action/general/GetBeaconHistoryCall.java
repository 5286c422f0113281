/*
 * Fetches the beacon history for a sub number from the host and injects the resulting list into
 * the script callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class GetBeaconHistoryCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    /**
     * Defaults to -1 when the request gives no value. It is forwarded unchanged, and how -1 is
     * treated is left to getBeaconHistory.
     */
    private int subNumber = -1;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // The callback name is not checked before the request is made.
        aRequestHandler.getCallInterface().getBeaconHistory(subNumber, new Callback<ArrayList<Beacon>>() {
            @Override
            public void callback(ArrayList<Beacon> aBeaconList) {
                injectJavascript(aRequestHandler, callback, aBeaconList);
            }
        });
    }
    //endregion
}
