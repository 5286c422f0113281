package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsFlicFactory implements FlicFactory {

    private final IChaynsWebView webView;

    public ChaynsFlicFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void pairFlicButton(Integer actionId, String identifier, Integer overrideBehaviour, Integer clickType, Callback<PairFlicCall.PairResult> callback) {
        ChanysFlicManager.getInstance().pairButton(actionId, identifier, overrideBehaviour, clickType, callback);
    }

    @Override
    public void unpairFlicButton(Integer actionId, String identifier, Integer clickType, Callback<PairFlicCall.UnpairResult> callback) {
        ChanysFlicManager.getInstance().unpairButton(actionId, identifier, clickType, callback);
    }

    @Override
    public void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback) {
        ChanysFlicManager.getInstance().listButtons(callback);
    }
}
