package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class SetKioskTappCall extends BaseChaynsCall {
    private int tappId;
    private boolean enabled;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // the call interface (All) offers no method for the kiosk tapp; the app mode is set in the app's settings
    }
}
