package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Removes the sub tapp with the given tappId (remove: true) or closes the current view.
 */
public class CloseOrRemoveSubTapp extends BaseChaynsCall {
    private int tappId;
    private boolean remove;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (remove) {
            aRequestHandler.getCallInterface().removeSubTapp(tappId);
        } else {
            aRequestHandler.getCallInterface().closeCurrentView();
        }
    }
}
