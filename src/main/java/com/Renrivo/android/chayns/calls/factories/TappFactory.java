package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface TappFactory {

    public void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback);

    public int getWebViewBackgroundColor();

    public int getWebViewScrollMode();

    public void setWebViewBackgroundColor(int color);

    public void setWebViewOverScrollMode(int overScrollMode);

    public void registerJSErroListener(String url, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);

    public void setWatchDog(WatchdogCall.WatchDogOptions options);
}
