package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Sets the given player options: volume, mono, fadeDuration (ms).
 */
public class SpotifySetConfigCall extends BaseChaynsCall {
    private Short volume;
    private Boolean mono;
    private Long fadeDuration;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (volume != null) {
            aRequestHandler.getCallInterface().setSpotifyVolume(volume);
        }
        if (mono != null) {
            aRequestHandler.getCallInterface().setSpotifyMono(mono);
        }
        if (fadeDuration != null) {
            aRequestHandler.getCallInterface().setSpotifyFadeDuration(fadeDuration);
        }
    }
}
