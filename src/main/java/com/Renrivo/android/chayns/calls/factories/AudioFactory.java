package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface AudioFactory {

    public boolean isPlayingRadioStream();

    public void startRadioStream();

    public void stopRadioStream();

    public void setRadioStreamUrl(String url);

    public void setRadioStreamBackgroundPlaying(boolean playInBackground);

    public void showRadioStreamButton();

    public void hideRadioStreamButton();

    public void playSound(String sound, boolean forcePlay, Callback<Void> callback);

    public boolean isSpeechRecognitionAvailable();

    public void startSpeechRecognition(Intent intent, Callback<ArrayList<String>> callback);

    public int getAudioRingerMode();

    public void startTextToSpeech(String languageCode, String text);
}
