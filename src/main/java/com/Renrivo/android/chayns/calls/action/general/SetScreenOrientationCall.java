package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the screen orientation (ActivityInfo.SCREEN_ORIENTATION_*); the one before is kept to be
 * restored when the page is left.
 */
public class SetScreenOrientationCall extends BaseChaynsCall {
    @JSONRequired
    private int orientation;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (aRequestHandler.getCallInterface().getSavedScreenOrientation() == -2) {
            aRequestHandler.getCallInterface().saveScreenOrientation(aRequestHandler.getCallInterface().getScreenOrientation());
        }
        aRequestHandler.getCallInterface().setScreenOrientation(orientation);
    }
}
