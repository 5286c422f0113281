package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Plays the sound at url (in silent/vibrate mode only with forcePlay); the callback is answered when it has ended.
 */
public class PlaySoundCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    private boolean forcePlay;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().playSound(url, forcePlay, new Callback<Void>() {
            @Override
            public void callback(Void aVoid) {
                injectJavascript(aRequestHandler, callback, null);
            }
        });
    }
}
