package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Registers the JS functions that get player state changes (stateCallback) and errors (errorCallback).
 */
public class SpotifySetCallbacksCall extends BaseChaynsCall {
    public static class StateInfo {
        private boolean playing;
        private String uri;
        private long positionMs;

        public StateInfo(boolean aPlaying, String aUri, long aPositionMs) {
            playing = aPlaying;
            uri = aUri;
            positionMs = aPositionMs;
        }
    }

    public static class ErrorInfo {
        private int code;
        private String message;

        public ErrorInfo(int aCode, String aMessage) {
            code = aCode;
            message = aMessage;
        }
    }

    private String stateCallback, errorCallback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().setSpotifyStateCallback(stateCallback != null ? new Callback<StateInfo>() {
            @Override
            public void callback(StateInfo aStateInfo) {
                injectJavascript(aRequestHandler, stateCallback, aStateInfo);
            }
        } : null);
        aRequestHandler.getCallInterface().setSpotifyErrorCallback(errorCallback != null ? new Callback<ErrorInfo>() {
            @Override
            public void callback(ErrorInfo aErrorInfo) {
                injectJavascript(aRequestHandler, errorCallback, aErrorInfo);
            }
        } : null);
    }
}
