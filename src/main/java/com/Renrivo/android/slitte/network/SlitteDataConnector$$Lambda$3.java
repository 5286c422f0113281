/*
 * Single shared Action1 that casts each value to Throwable and passes it to
 * SlitteDataConnector._lambda$handleTapps$2; lambdaFactory$ always returns that one instance.
 */
package com.Renrivo.android.slitte.network;

import rx.functions.Action1;

final /* synthetic */ class SlitteDataConnector$$Lambda$3 implements Action1 {
    private static final SlitteDataConnector$$Lambda$3 instance = new SlitteDataConnector$$Lambda$3();

    private SlitteDataConnector$$Lambda$3() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        SlitteDataConnector._lambda$handleTapps$2((Throwable) obj);
    }
}
