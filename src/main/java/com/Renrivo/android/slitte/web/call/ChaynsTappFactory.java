package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsTappFactory implements TappFactory {

    private IChaynsWebView webView;
    private OnTappVisibilityChanged.TappEvent currentTappStatus = null;

    public ChaynsTappFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerTappVisibilityChange(final Callback<OnTappVisibilityChanged.TappEvent> callback) {
        this.webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
            @Override
            public void callback(String result) {
                if (result != null) {
                    OnTappVisibilityChanged.TappEvent tappEvent = OnTappVisibilityChanged.TappEvent.ON_HIDE;
                    if (result.contains("onLoad") && result.contains("onFocus")) {
                        tappEvent = OnTappVisibilityChanged.TappEvent.ON_REFRESH;
                    } else if (result.contains("onFocus")) {
                        tappEvent = OnTappVisibilityChanged.TappEvent.ON_SHOW;
                    }
                    if (currentTappStatus != tappEvent) {
                        callback.callback(tappEvent);
                        currentTappStatus = tappEvent;
                    }
                }
            }
        });
    }

    @Override
    public int getWebViewBackgroundColor() {
        return this.webView.getBackgroundColor();
    }

    @Override
    public int getWebViewScrollMode() {
        return this.webView.getOverScrollMode();
    }

    @Override
    public void setWebViewBackgroundColor(final int color) {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                ChaynsTappFactory.this.webView.setBackgroundColor(color);
            }
        });
    }

    @Override
    public void setWebViewOverScrollMode(final int overScrollMode) {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                ChaynsTappFactory.this.webView.setOverScrollMode(overScrollMode);
            }
        });
    }

    @Override
    public void registerJSErroListener(String url,final Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
            this.webView.addErrorListener(url, new IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>() {
                @Override
                public void callback(AddErrorListenerCall.AddErrorListenerCallResponse result) {
                    callback.callback(result);
                }
            });

    }

    @Override
    public void setWatchDog(final WatchdogCall.WatchDogOptions options) {
            if(this.webView.getActivity() instanceof KioskTappActivity) {
                this.webView.setCallback(ChaynsWebViewCallback.WATCHDOG, new IValueCallback<Void>() {
                    @Override
                    public void callback(Void result) {
                        // Send the logs before the page is reloaded
                        LoggingManager.getINSTANCE().forceSend();

                        // If the watchdog triggers, either load the specified fallback URL or reload the current tapp
                        ChaynsTappFactory.this.webView.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChaynsTappFactory.this.webView.loadUrl(options.getFallbackUrl() != null ? options.getFallbackUrl() : webView.getTab().getUrl());
                            }
                        });


                        // Re-arm the watchdog if it is not ongoing
                        if (!options.isOngoing()) {
                            ChaynsTappFactory.this.webView.setWatchDog(options);
                        }
                    }
                });
                this.webView.setWatchDog(options);
        }
    }
}
