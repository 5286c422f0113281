package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Selects a tapp by id, internalName, showName or position (first one given) and passes params to it.
 */
public class SelectTappCall extends BaseChaynsCall {
    private Integer id, position;
    private String internalName, showName, params;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (id != null) {
            aRequestHandler.getCallInterface().selectTappById(id, params);
        } else if (internalName != null) {
            aRequestHandler.getCallInterface().selectTappByName(internalName, params);
        } else if (showName != null) {
            aRequestHandler.getCallInterface().selectTappByShowName(showName, params);
        } else if (position != null) {
            aRequestHandler.getCallInterface().selectTappByPositition(position, params);
        }
    }
}
