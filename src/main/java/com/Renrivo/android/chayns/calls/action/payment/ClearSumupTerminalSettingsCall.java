package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Löscht die gespeicherten Einstellungen des SumUp-Terminals.
 */
public class ClearSumupTerminalSettingsCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().clearTerminalSettings();
    }
}
