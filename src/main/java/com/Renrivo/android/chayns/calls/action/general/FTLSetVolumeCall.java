/*
 * Sets the FTL volume from a whole-number percent, and only while FTL is registered.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class FTLSetVolumeCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private int percent = -1;
    //endregion

    //region actions
    @Override
    public void call(BaseCallsInterface aRequestHandler) {
        if (aRequestHandler.getCallInterface().isFTLRegistered()) {
            // Out-of-range values, including the default -1 when none is given, are ignored
            // without any reply.
            if (percent >= 0 && percent <= 100) {
                // Scaled to a fraction, e.g. 25 becomes 0.25f; the float cast avoids integer
                // division, which would give 0.
                aRequestHandler.getCallInterface().setFTLVolume(((float) percent) / 100);
            }
        }
    }
    //endregion
}
