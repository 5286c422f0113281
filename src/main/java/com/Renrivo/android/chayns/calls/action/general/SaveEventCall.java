package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Adds an event to the calendar; startTime and endTime are UNIX timestamps in seconds.
 */
public class SaveEventCall extends BaseChaynsCall {
    @JSONRequired
    private String title;
    private String location, description;
    @JSONRequired
    private int startTime;
    @JSONRequired
    private int endTime;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().saveEvent(title, location, description, startTime, endTime);
    }
}
