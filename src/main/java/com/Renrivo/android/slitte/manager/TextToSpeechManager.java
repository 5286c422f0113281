/*
 * Wraps one shared TextToSpeech engine that speaks queued messages. The engine starts
 * asynchronously; onInit marks it ready, switches to the device locale when that language is
 * available, and runs the init callback. setInitCallback runs the callback at once if the engine
 * is already ready, so a caller is notified whether it registers before or after init.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener {

    private TextToSpeech m_text2Speech = null;
    private static TextToSpeechManager m_instance;
    private Context m_context = null;
    private boolean m_isInitialized;
    private ICallback m_initializedCallback;

    public TextToSpeechManager(Context context) {
        Logger.enter();
        m_context = context;
        m_text2Speech = new TextToSpeech(m_context.getApplicationContext(), this);
    }

    public static TextToSpeechManager getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new TextToSpeechManager(context);
        }
        return m_instance;
    }

    public void setInitCallback(ICallback callback) {
        m_initializedCallback = callback;

        if (m_isInitialized) {
            if (m_initializedCallback != null) {
                m_initializedCallback.callback();
            }
        }
    }

    @Override
    public void onInit(int status) {
        Logger.enter();
        // On a failed init the flag stays false, so no init callback ever runs.
        if (status == TextToSpeech.SUCCESS) {
            m_isInitialized = true;

            if (m_text2Speech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) {
                m_text2Speech.setLanguage(Locale.getDefault());
            }

            if (m_initializedCallback != null) {
                m_initializedCallback.callback();
            }
        }

    }

    public void speakMessage(String message) {
        Logger.enter();
        // QUEUE_ADD appends the message after whatever is already being spoken instead of
        // interrupting it.
        m_text2Speech.speak(message, TextToSpeech.QUEUE_ADD, null);
    }

    public void setLanguage(String language) {
        // Accepts codes with underscores, so de_DE becomes the tag de-DE.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        m_text2Speech.setLanguage(locale);
    }
}
