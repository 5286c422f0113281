/*
 * Shows or hides an interaction indicator. It is shown only when enabled is true, a callback name
 * is present and the duration is positive. The host then calls back, and the script callback is
 * injected with no payload. Any other combination hides the indicator.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class InteractionIndicator extends BaseChaynsCall {
    //region members
    @JSONRequired
    private boolean enabled;
    /**
     * Defaults to true when the request leaves it out.
     */
    private boolean resetOnInteraction = true;
    /**
     * delay and the colors are passed on unchecked, so 0 and null reach the host as they are.
     */
    private int duration, delay;
    private String foregroundColor, backgroundColor, callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // e.g. enabled true with duration 0 falls through to the hide branch.
        if (enabled && callback != null && duration > 0) {
            aRequestHandler.getCallInterface().showInteractionIndicator(duration, delay, resetOnInteraction, foregroundColor, backgroundColor, new Callback<Void>() {
                @Override
                public void callback(Void aVoid) {
                    injectJavascript(aRequestHandler, callback, null);
                }
            });
        } else {
            aRequestHandler.getCallInterface().hideInteractionIndicator();
        }
    }
    //endregion
}
