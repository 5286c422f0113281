/*
 * Shows or hides a caption button for a JavaScript caller. While it is shown, each time the call
 * interface invokes the Void callback, the named JavaScript callback is injected without a
 * payload.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Dieser Call zeigt (enabled: true) oder versteckt (enabled: false) den Caption-Button.
 */
public class CaptionButtonCall extends BaseChaynsCall {

    @JSONRequired
    private String name;

    @JSONRequired
    private boolean enabled;

    @JSONRequired
    private String callback;

    public CaptionButtonCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().showCaptionButton(name, new com.Renrivo.android.chayns.calls.data.Callback<Void>() {
                @Override
                public void callback(Void data) {
                    // Passes null as the payload, so the script receives only the notification.
                    injectJavascript(_requestHandler,callback, null);
                }
            });
        } else {
            // Hiding takes neither the name nor a callback.
            _requestHandler.getCallInterface().hideCaptionButton();
        }
    }

    public String getName() {
        return name;
    }

}
