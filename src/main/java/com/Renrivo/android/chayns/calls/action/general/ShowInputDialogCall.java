package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Shows a dialog with an input field and answers the button type and the text entered.
 */
public class ShowInputDialogCall extends BaseChaynsCall {
    public static class DialogInputResponse {
        private int buttonType;
        private String text;

        public DialogInputResponse(int aButtonType, String aText) {
            buttonType = aButtonType;
            text = aText;
        }
    }

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showInputDialog(dialog, new Callback<DialogInputResponse>() {
            @Override
            public void callback(DialogInputResponse aResponse) {
                injectJavascript(aRequestHandler, callback, aResponse);
            }
        });
    }
}
