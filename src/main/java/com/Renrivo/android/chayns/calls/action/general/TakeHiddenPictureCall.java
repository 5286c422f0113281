package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Takes a picture without preview with the back (facing 0) or front (facing 1) camera.
 */
public class TakeHiddenPictureCall extends BaseChaynsCall {
    public enum FACING_TYPE {
        BACK, FRONT
    }

    private int facing;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().takeHiddenPicture(facing == 1 ? FACING_TYPE.FRONT : FACING_TYPE.BACK, new Callback<String>() {
            @Override
            public void callback(String aPicture) {
                injectJavascript(aRequestHandler, callback, new TakeHiddenPictureCallResponse(aPicture));
            }
        });
    }

    private class TakeHiddenPictureCallResponse {
        private String picture;

        public TakeHiddenPictureCallResponse(String aPicture) {
            picture = aPicture;
        }
    }
}
