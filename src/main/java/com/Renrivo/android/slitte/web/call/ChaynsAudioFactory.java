/*
 * Implements the audio calls of the web view bridge. Radio stream control stores its settings in
 * preferences and sends START_STREAM or STOP_STREAM intents to AudioStreamService, and the
 * play/pause button is shown or hidden through EventBus events. Sounds play through the
 * SoundManager singleton. Speech recognition starts an activity after registering a result
 * callback on the web view, and text-to-speech speaks once its manager runs the init callback. The
 * web view supplies the activity used to start both services and activities, and setRadioStreamUrl
 * writes the preference that startRadioStream reads.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SoundManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;
import java.util.Locale;

public class ChaynsAudioFactory implements AudioFactory {

    /**
     * Request code passed to startActivityForResult by startSpeechRecognition, so the speech
     * result can be told apart from other activity results.
     */
    public static final int INTENT_ACTIVITY_RESULT_SPEECH2TEXT = 684;
    private IChaynsWebView webView;

    public ChaynsAudioFactory(IChaynsWebView webView){
        this.webView = webView;
    }

    @Override
    public boolean isPlayingRadioStream() {
        return SlitteApp.isPlayStream();
    }

    @Override
    public void startRadioStream() {
        // The stream starts only if a stored URL or a SettingsManager URL exists, and the
        // SettingsManager URL wins when both do: stored "a" with settings null plays "a", settings
        // "b" plays "b", and with neither no intent is sent at all.
        String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
        if (null != Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null)
                || null != SettingsManager.getINSTANCE().getStreamURL()) {

            if (null != SettingsManager.getINSTANCE().getStreamURL()) {
                url = SettingsManager.getINSTANCE().getStreamURL();
            }

                Intent audioStreamServiceIntent = new Intent(webView.getActivity(), AudioStreamService.class);
                audioStreamServiceIntent.setAction("com.Renrivo.android.slitte.START_STREAM");
                audioStreamServiceIntent.putExtra("INTENT_EXTRA_STREAM_URL", url);
                webView.getActivity().startService(audioStreamServiceIntent);
        }
    }

    @Override
    public void stopRadioStream() {
        Intent audioStreamServiceIntent = new Intent(webView.getActivity(), AudioStreamService.class);
        audioStreamServiceIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        // The stop request reuses the URL extra key, with the literal "stop" as its value.
        audioStreamServiceIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
        webView.getActivity().startService(audioStreamServiceIntent);
    }

    @Override
    public void setRadioStreamUrl(String url) {
        // Read later by startRadioStream as the fallback when SettingsManager has no stream URL.
        Preferences.setPreference(SlitteApp.getAppContext() , "PREF_PLAYBACK_CONTROL_STREAMURL", url);
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean playInBackground) {
        Preferences.setPreference(SlitteApp.getAppContext() , "PREF_AUDIO_PLAY_IN_BACKGROUND", playInBackground);
    }

    @Override
    public void showRadioStreamButton() {
        // Only posts the event; subscribers on the EventBus decide what the button does.
        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
    }

    @Override
    public void hideRadioStreamButton() {
        EventBus.getInstance().post(new OnShowPlayPauseButton(false));
    }

    @Override
    public void playSound(String sound, boolean forcePlay, final Callback<Void> callback) {
        AudioManager audioManager = (AudioManager) SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // A sound plays only when forcePlay is set or the ringer is in normal mode. Silent and
        // vibrate skip playback, but the caller still gets callback(null) at once.
        if (forcePlay || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                SoundManager soundManager = SoundManager.getInstance();
                soundManager.initMediaPlayer(sound);
                // The completion callback is set before playAsync so the caller is told when
                // playback ends.
                soundManager.setCompletionCallback(new ICallback() {

                    @Override
                    public void callback() {
                        callback.callback(null);
                    }
                });
                soundManager.playAsync();

            } catch (Exception e) {
                callback.callback(null);
                e.printStackTrace();
            }
        } else {
            callback.callback(null);
        }
    }

    @Override
    public boolean isSpeechRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(SlitteApp.getAppContext());
    }

    @Override
    public void startSpeechRecognition(Intent intent, final Callback<ArrayList<String>> callback) {
            // The callback is registered before the activity starts, so a result arriving through
            // the web view's SPEECH_TO_TEXT slot reaches the caller's callback.
            webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, new IValueCallback<ArrayList<String>>() {

                @Override
                public void callback(ArrayList<String> arrayList) {
                    callback.callback(arrayList);
                }

            });
            webView.getActivity().startActivityForResult(intent, INTENT_ACTIVITY_RESULT_SPEECH2TEXT);
    }

    @Override
    public int getAudioRingerMode() {
        AudioManager audioManager = (AudioManager) SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Returns the raw AudioManager constant, such as RINGER_MODE_NORMAL, the same value
        // playSound checks.
        return audioManager.getRingerMode();
    }

    @Override
    public void startTextToSpeech(final String languageCode, final String text) {
        // Nothing is spoken here directly: language and text are applied only when the manager
        // runs the init callback. Without a language code the default locale string is used, for
        // example "de_DE".
        final TextToSpeechManager m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.getAppContext().getApplicationContext());

        m_textToSpeechManager.setInitCallback(new ICallback() {
            @Override
            public void callback() {
                if (languageCode!=null) {
                    m_textToSpeechManager.setLanguage(languageCode);
                } else {
                    m_textToSpeechManager.setLanguage(Locale.getDefault().toString());
                }
                m_textToSpeechManager.speakMessage(text);
            }
        });
    }
}
