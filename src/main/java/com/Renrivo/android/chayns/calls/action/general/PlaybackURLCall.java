package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the URL of the radio stream; "0" removes it.
 */
public class PlaybackURLCall extends BaseChaynsCall {
    @JSONRequired
    private String url;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().setRadioStreamUrl("0".equals(url) ? null : url);
    }
}
