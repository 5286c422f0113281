/*
 * Asks the host for connected Flic buttons and injects the result into the script callback. The
 * result is a list of items under connectedIdentifiers, each holding one identifier. The host
 * fills the list; this class only wraps and forwards it.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class ListFlicCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // Without a callback name, the host is not asked.
        if (callback != null) {
            aRequestHandler.getCallInterface().listFlicButton(new Callback<ListFlicResult>() {
                @Override
                public void callback(ListFlicResult aListFlicResult) {
                    injectJavascript(aRequestHandler, callback, aListFlicResult);
                }
            });
        }
    }
    //endregion

    //region classes
    public static class ListFlicResult {
        private ArrayList<ListFlicItem> connectedIdentifiers;

        /**
         * Stores the list as given; a null list stays null.
         */
        public ListFlicResult(ArrayList<ListFlicItem> aFlicItemList) {
            connectedIdentifiers = aFlicItemList;
        }
    }

    public static class ListFlicItem {
        private String identifier;

        public ListFlicItem(String aFlicIdentifier) {
            identifier = aFlicIdentifier;
        }
    }
    //endregion
}
