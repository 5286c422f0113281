/*
 * Single shared Action1 that casts each value to Boolean and passes it to
 * SlitteDataConnector._lambda$handleTapps$1; lambdaFactory$ always returns that one instance.
 */
package com.Renrivo.android.slitte.network;

import rx.functions.Action1;

final /* synthetic */ class SlitteDataConnector$$Lambda$2 implements Action1 {
    private static final SlitteDataConnector$$Lambda$2 instance = new SlitteDataConnector$$Lambda$2();

    private SlitteDataConnector$$Lambda$2() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        SlitteDataConnector._lambda$handleTapps$1((Boolean) obj);
    }
}
