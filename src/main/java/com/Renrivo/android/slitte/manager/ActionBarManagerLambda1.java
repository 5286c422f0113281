/*
 * An rx Action1 that holds an ActionBarManager and, for each emitted value, casts it to Long and
 * passes both to the manager's static background-image handler; a value of any other type throws
 * ClassCastException at the cast.
 */
package com.Renrivo.android.slitte.manager;

import rx.functions.Action1;

final class ActionBarManagerLambda1 implements Action1 {
    private final ActionBarManager manager;

    private ActionBarManagerLambda1(ActionBarManager actionBarManager) {
        this.manager = actionBarManager;
    }

    public static Action1 create(ActionBarManager actionBarManager) {
        return new ActionBarManagerLambda1(actionBarManager);
    }

    @Override
    public void call(Object obj) {
        ActionBarManager._lambda$onBackgroundImageUpdate$0(this.manager, (Long) obj);
    }
}
