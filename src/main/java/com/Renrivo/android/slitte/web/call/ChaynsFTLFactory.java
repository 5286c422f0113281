package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsFTLFactory implements FTLFactory {

    private final IChaynsWebView webView;

    public ChaynsFTLFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean isFTLRegistered() {
        return webView.isFTLRegistered();
    }

    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds type) {
        switch (type) {
            case CHEERING:
                FTLManager.getINSTANCE().playCheeringSound();
                break;
            case GOAL:
                FTLManager.getINSTANCE().playGoalSound();
                break;
            case KICKOFF:
                FTLManager.getINSTANCE().playKickoffSound();
                break;
        }
    }

    @Override
    public void startFTLGame(final Callback<FTLStartCall.FTLStartCallResponse> callback) {
        webView.setCallback(ChaynsWebViewCallback.FTL, new IValueCallback<FTLStartCall.FTLStartCallResponse>() {
            @Override
            public void callback(FTLStartCall.FTLStartCallResponse response) {
                callback.callback(response);
            }
        });
        webView.enabledFTLGame(true);
    }

    @Override
    public void stopFTLGame() {
        webView.enabledFTLGame(false);
    }

    @Override
    public void setFTLVolume(float level) {
        FTLManager.getINSTANCE().setVolume(level);
    }
}
