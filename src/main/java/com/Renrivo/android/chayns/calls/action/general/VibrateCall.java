package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Vibrates for duration ms (default 200) or by pattern (alternating pause/vibration in ms).
 */
public class VibrateCall extends BaseChaynsCall {
    private int duration = 200;
    private long[] pattern;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().vibrate(pattern != null ? pattern : new long[]{0, duration});
    }
}
