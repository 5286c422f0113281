package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Starts (play: true) or stops (play: false) the radio stream and shows or hides its button (showButton).
 */
public class PlaybackControlCall extends BaseChaynsCall {
    private Boolean play, showButton;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (play != null && play != aRequestHandler.getCallInterface().isPlayingRadioStream()) {
            if (play) {
                aRequestHandler.getCallInterface().startRadioStream();
            } else {
                aRequestHandler.getCallInterface().stopRadioStream();
            }
        }
        if (showButton != null) {
            if (showButton) {
                aRequestHandler.getCallInterface().showRadioStreamButton();
            } else {
                aRequestHandler.getCallInterface().hideRadioStreamButton();
            }
        }
    }
}
