/*
 * Forwards a shortcut name to the call interface to create a tapp shortcut.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class CreateShortCutCall extends BaseChaynsCall {
    @JSONRequired
    private String name;
    /**
     * Optional; passed on even when null, and nothing is reported back.
     */
    private String url;

    public CreateShortCutCall() {
    }

    @Override
    public void call(final BaseCallsInterface bci) {
        bci.getCallInterface().createTappShortcut(name, url);
    }
}
