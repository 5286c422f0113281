package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Adds (add: true) track to the queue at position or removes it.
 */
public class SpotifyModifyQueueCall extends BaseChaynsCall {
    public static class QueuedTrack {
        private String uri;

        public String getUri() {
            return uri;
        }
    }

    private boolean add;
    @JSONRequired
    private QueuedTrack track;
    private int position;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().modifySpotifyQueue(add, track, position);
    }
}
