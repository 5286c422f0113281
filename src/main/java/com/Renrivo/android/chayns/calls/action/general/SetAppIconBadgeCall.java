package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows badge on the app icon; 0 removes it.
 */
public class SetAppIconBadgeCall extends BaseChaynsCall {
    @JSONRequired
    private int badge;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (badge > 0) {
            aRequestHandler.getCallInterface().setBadge(badge);
        } else {
            aRequestHandler.getCallInterface().clearBadge();
        }
    }
}
