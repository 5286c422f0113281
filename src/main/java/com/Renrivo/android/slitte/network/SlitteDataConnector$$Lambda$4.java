/*
 * Action0 bound to one int that passes it to SlitteDataConnector._lambda$handleTapps$3 on every
 * call; each lambdaFactory$ call makes a new instance.
 */
package com.Renrivo.android.slitte.network;

import rx.functions.Action0;

final /* synthetic */ class SlitteDataConnector$$Lambda$4 implements Action0 {
    private final /* synthetic */ int arg$1;

    private SlitteDataConnector$$Lambda$4(int i) {
        this.arg$1 = i;
    }

    public static Action0 lambdaFactory$(int i) {
        return new SlitteDataConnector$$Lambda$4(i);
    }

    @Override
    public void call() {
        SlitteDataConnector._lambda$handleTapps$3(this.arg$1);
    }
}
