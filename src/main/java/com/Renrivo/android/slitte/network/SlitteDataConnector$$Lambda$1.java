/*
 * Predicate bound to one Tab; each test casts its argument to Tab and returns what
 * SlitteDataConnector._lambda$handleTapps$0 decides for that pair.
 */
package com.Renrivo.android.slitte.network;

import com.Renrivo.android.slitte.data.model.Tab;
import com.annimon.stream.function.Predicate;

final /* synthetic */ class SlitteDataConnector$$Lambda$1 implements Predicate {
    private final Tab arg$1;

    private SlitteDataConnector$$Lambda$1(Tab tab) {
        this.arg$1 = tab;
    }

    public static Predicate lambdaFactory$(Tab tab) {
        return new SlitteDataConnector$$Lambda$1(tab);
    }

    @Override
    public boolean test(Object obj) {
        return SlitteDataConnector._lambda$handleTapps$0(this.arg$1, (Tab) obj);
    }
}
