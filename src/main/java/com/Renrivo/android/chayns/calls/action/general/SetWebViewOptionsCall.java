package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Color;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Sets the web view's background color ("#RRGGBB") and whether it bounces (over scroll).
 */
public class SetWebViewOptionsCall extends BaseChaynsCall {
    private String backgroundColor;
    private Boolean bounces;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (backgroundColor != null) {
            aRequestHandler.getCallInterface().setWebViewBackgroundColor(Color.parseColor(backgroundColor));
        }
        if (bounces != null) {
            // 1 = OVER_SCROLL_IF_CONTENT_SCROLLS, 2 = OVER_SCROLL_NEVER (read back by GetWebViewOptionsCall)
            aRequestHandler.getCallInterface().setWebViewOverScrollMode(bounces ? 1 : 2);
        }
    }
}
