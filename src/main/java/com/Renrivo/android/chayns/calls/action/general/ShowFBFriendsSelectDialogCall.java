package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * Shows a dialog to select Facebook friends (preselected: their ids); answers button type and selection.
 */
public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {
    public static class ShowFBFriendsSelectDialogCallResponse {
        private int buttonType;
        private ArrayList<SelectDialogListItem> selection;

        public ShowFBFriendsSelectDialogCallResponse(int aButtonType, ArrayList<SelectDialogListItem> aSelection) {
            buttonType = aButtonType;
            selection = aSelection;
        }
    }

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    private ArrayList<String> preselected;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showFBFriendsDialog(dialog, preselected, new Callback<ShowFBFriendsSelectDialogCallResponse>() {
            @Override
            public void callback(ShowFBFriendsSelectDialogCallResponse aResponse) {
                injectJavascript(aRequestHandler, callback, aResponse);
            }
        });
    }
}
