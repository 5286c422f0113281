package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetLocationTrackingStateCall extends BaseChaynsCall {
    public static class LocationTrackingState {
        private boolean isTracking;
        private int timeRemaining;

        public LocationTrackingState(boolean aIsTracking, int aTimeRemaining) {
            isTracking = aIsTracking;
            timeRemaining = aTimeRemaining;
        }
    }

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getLocationTrackingState());
    }
}
