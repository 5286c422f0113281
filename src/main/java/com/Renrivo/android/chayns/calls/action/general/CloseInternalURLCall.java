/*
 * Wraps closeParam, which may be any JSON value, in a small holder before handing it to the call
 * interface; nothing is reported back to JavaScript.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * The {@link CloseInternalURLCall} closes the current chayns tapp view and passes the closeParam on.
 */
public class CloseInternalURLCall extends BaseChaynsCall {

    @JSONRequired
    private Object closeParam;

    @Override
    public void call(final BaseCallsInterface bci) {
        bci.getCallInterface().closeCurrentView(new CloseInternalURLCallData(closeParam));
    }

    /**
     * Static, so it can be built and read without an enclosing call instance; getData returns the
     * wrapped value as given, which may be null.
     */
    public static class CloseInternalURLCallData {

        private Object data;

        public CloseInternalURLCallData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }
}
