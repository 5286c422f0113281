package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Opens url in an own view of the app (exclusive: without navigation); the callback gets the closeParam
 * of CloseInternalURLCall when that view is closed.
 */
public class ShowInternalURL extends BaseChaynsCall {
    public enum TYPE {
        WEB
    }

    public enum ANIMATION {
        DEFAULT, BOTTOM
    }

    @JSONRequired
    private String url;
    private String title, callback;
    private boolean exclusive;
    private int type, animation;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().openInternalURL(url, title, exclusive,
                type > 0 && type < TYPE.values().length ? TYPE.values()[type] : TYPE.WEB,
                animation > 0 && animation < ANIMATION.values().length ? ANIMATION.values()[animation] : ANIMATION.DEFAULT,
                new Callback<String>() {
                    @Override
                    public void callback(String aCloseParam) {
                        injectJavascript(aRequestHandler, callback, aCloseParam);
                    }
                });
    }
}
