package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Shows (enabled: true) the floating action button with text (textSize px) or icon, colors "#RRGGBB",
 * or hides it; the callback is answered on every click.
 */
public class UpdateFloatingActionButtonCall extends BaseChaynsCall {
    public enum FAB_POSITION {
        bottom_right, top_center
    }

    /**
     * Shows the progress circle around the button while set.
     */
    public static class Progress {
    }

    private boolean enabled;
    private String text, icon, backgroundColor, color, callback;
    private int textSize;
    private Progress progress;
    private FAB_POSITION position = FAB_POSITION.bottom_right;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (enabled) {
            aRequestHandler.getCallInterface().showFABButton(text, textSize, icon, backgroundColor, color, progress, position, 0, new Callback<Void>() {
                @Override
                public void callback(Void aVoid) {
                    injectJavascript(aRequestHandler, callback, null);
                }
            });
        } else {
            aRequestHandler.getCallInterface().hideFABButton();
        }
    }
}
