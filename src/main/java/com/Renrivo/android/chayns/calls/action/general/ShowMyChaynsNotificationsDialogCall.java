package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowMyChaynsNotificationsDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String siteId;
    private String message;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showMyChaynsNotificationsDialog(siteId, message);
    }
}
