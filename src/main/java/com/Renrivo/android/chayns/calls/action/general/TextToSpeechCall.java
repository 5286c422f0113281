package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Speaks text in language (e.g. "de_DE"; the device language if none is given).
 */
public class TextToSpeechCall extends BaseChaynsCall {
    @JSONRequired
    private String text;
    private String language;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().startTextToSpeech(language, text);
    }
}
