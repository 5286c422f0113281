package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Starts the speech recognizer (language optional, title shown as prompt) and answers the recognized texts.
 */
public class SpeechToTextCall extends BaseChaynsCall {
    private String language, title;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (!aRequestHandler.getCallInterface().isSpeechRecognitionAvailable()) {
            injectJavascript(aRequestHandler, callback, null);
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        if (title != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);
        }
        aRequestHandler.getCallInterface().startSpeechRecognition(intent, new Callback<ArrayList<String>>() {
            @Override
            public void callback(ArrayList<String> aTexts) {
                injectJavascript(aRequestHandler, callback, aTexts);
            }
        });
    }
}
