/*
 * Returns the host's current beacon list synchronously to the named script callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ListBeaconsCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // TextUtils.isEmpty also treats null as empty; together the checks skip both null and
        // empty names.
        if (callback != null && !TextUtils.isEmpty(callback)) {
            injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getBeacons());
        }
    }
    //endregion
}
