package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * Shows a dialog to select one or (dialog.multiselect) more entries of list; answers button type and selection.
 */
public class ShowSelectDialogCall extends BaseChaynsCall {
    public static class ShowSelectDialogCallResponse {
        private int buttonType;
        private ArrayList<SelectDialogListItem> selection;

        public ShowSelectDialogCallResponse(int aButtonType, ArrayList<SelectDialogListItem> aSelection) {
            buttonType = aButtonType;
            selection = aSelection;
        }
    }

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    @JSONRequired
    private ArrayList<SelectDialogListItem> list;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showSelectDialog(dialog, list, new Callback<ShowSelectDialogCallResponse>() {
            @Override
            public void callback(ShowSelectDialogCallResponse aResponse) {
                injectJavascript(aRequestHandler, callback, aResponse);
            }
        });
    }
}
