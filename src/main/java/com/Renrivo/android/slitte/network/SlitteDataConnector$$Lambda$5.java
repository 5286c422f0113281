/*
 * Observable source bound to one connector and one Queue; on each subscription it passes both,
 * with the subscriber, to SlitteDataConnector._lambda$startCoverDownload$4, so that work runs once
 * per subscriber.
 */
package com.Renrivo.android.slitte.network;

import java.util.Queue;

import rx.Observable;
import rx.Subscriber;

final /* synthetic */ class SlitteDataConnector$$Lambda$5 implements Observable.OnSubscribe {
    private final /* synthetic */ SlitteDataConnector arg$1;
    private final /* synthetic */ Queue arg$2;

    private SlitteDataConnector$$Lambda$5(SlitteDataConnector slitteDataConnector, Queue queue) {
        this.arg$1 = slitteDataConnector;
        this.arg$2 = queue;
    }

    /**
     * A new instance is made per call, so each Observable keeps its own connector and queue.
     */
    public static Observable.OnSubscribe lambdaFactory$(SlitteDataConnector slitteDataConnector, Queue queue) {
        return new SlitteDataConnector$$Lambda$5(slitteDataConnector, queue);
    }

    @Override
    public void call(Object obj) {
        SlitteDataConnector._lambda$startCoverDownload$4(this.arg$1, this.arg$2, (Subscriber) obj);
    }
}
