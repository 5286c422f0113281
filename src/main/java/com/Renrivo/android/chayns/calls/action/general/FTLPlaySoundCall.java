package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class FTLPlaySoundCall extends BaseChaynsCall {
    public enum FTLSounds {
        CHEERING, GOAL, KICKOFF
    }

    @JSONRequired
    private int sound;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (sound >= 0 && sound < FTLSounds.values().length && aRequestHandler.getCallInterface().isFTLRegistered()) {
            aRequestHandler.getCallInterface().playSound(FTLSounds.values()[sound]);
        }
    }
}
