package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Shows a snackbar (colors "#RRGGBB", duration in seconds); answers when it is dismissed or its button is used.
 */
public class ShowSnackbarCall extends BaseChaynsCall {
    public static class Response {
        private boolean dismissed, buttonClicked;

        public Response(boolean aDismissed, boolean aButtonClicked) {
            dismissed = aDismissed;
            buttonClicked = aButtonClicked;
        }
    }

    @JSONRequired
    private String message;
    private String messageColor, icon, iconColor, buttonText, buttonTextColor, backgroundColor, callback;
    private boolean permanent;
    private int duration;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showSnackbar(message, ShowDialogCall.parseColor(messageColor), icon, ShowDialogCall.parseColor(iconColor),
                buttonText, ShowDialogCall.parseColor(buttonTextColor), ShowDialogCall.parseColor(backgroundColor), permanent, duration, new Callback<Response>() {
                    @Override
                    public void callback(Response aResponse) {
                        injectJavascript(aRequestHandler, callback, aResponse);
                    }
                });
    }
}
