package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface FTLFactory {

    public boolean isFTLRegistered();

    public void playSound(FTLPlaySoundCall.FTLSounds type);

    public void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback);

    public void stopFTLGame();

    public void setFTLVolume(float level);
}
