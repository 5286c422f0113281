package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Plays uri from startTimeMs, fading in over fadeInDurationMs; without uri the paused playback is resumed.
 */
public class SpotifyPlayCall extends BaseChaynsCall {
    private String uri;
    private long startTimeMs;
    private int fadeInDurationMs;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (uri != null) {
            aRequestHandler.getCallInterface().playSpotify(uri, startTimeMs, fadeInDurationMs);
        } else {
            aRequestHandler.getCallInterface().resumeSpotify();
        }
    }
}
