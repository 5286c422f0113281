package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the session in the login view, either with tobitAccessToken, alias and password or with a single token.
 */
public class TobitWebtokenLoginCall extends BaseChaynsCall {
    private String tobitAccessToken, alias, password, token;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (tobitAccessToken != null && alias != null && password != null) {
            aRequestHandler.getCallInterface().openTobitSession(tobitAccessToken, alias, password);
        } else if (token != null) {
            aRequestHandler.getCallInterface().openTobitSession(token);
        }
    }
}
