package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens another site (siteId, optionally a tapp of it) in its own view; params are appended to the URL.
 */
public class AdvancedExternalLinkCall extends BaseChaynsCall {
    @JSONRequired
    private String siteId;
    private String color, tappIdentifier, title, params;
    private int colorMode;
    private boolean noPushConvert, loginRequired;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().openExternalUrl(siteId, color, colorMode, tappIdentifier, title, noPushConvert, loginRequired, params);
    }
}
