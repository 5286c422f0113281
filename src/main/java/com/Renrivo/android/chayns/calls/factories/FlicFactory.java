package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface FlicFactory {

    public void pairFlicButton(Integer actionId, String identifier, Integer overrideBehaviour, Integer clickType, Callback<PairFlicCall.PairResult> callback);

    public void unpairFlicButton(Integer actionId, String identifier, Integer clickType, Callback<PairFlicCall.UnpairResult> callback);

    public void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback);
}
