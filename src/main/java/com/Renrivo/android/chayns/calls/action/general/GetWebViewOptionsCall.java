/*
 * Reports the web view's background color and scroll bounce setting to a script callback. Both are
 * read synchronously when the response object is built.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetWebViewOptionsCall extends BaseChaynsCall {
    //region members
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (callback != null) {
            injectJavascript(aRequestHandler, callback, new GetWebViewOptionsCallResponse(aRequestHandler));
        }
    }
    //endregion

    //region classes
    private class GetWebViewOptionsCallResponse {
        private String backgroundColor;
        private boolean bounces;

        public GetWebViewOptionsCallResponse(final BaseCallsInterface aRequestHandler) {
            // Masks off the alpha byte and formats the remaining 24 bits as six upper-case hex
            // digits, e.g. 0xFF336699 becomes #336699.
            backgroundColor = String.format("#%06X", (0xFFFFFF & aRequestHandler.getCallInterface().getWebViewBackgroundColor()));
            // Only scroll mode 1 counts as bouncing; any other value gives false.
            bounces = aRequestHandler.getCallInterface().getWebViewScrollMode() == 1;
        }
    }
    //endregion
}
