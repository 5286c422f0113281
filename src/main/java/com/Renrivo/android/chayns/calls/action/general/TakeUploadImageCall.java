package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Takes a photo with the camera, uploads it (scaled down to maxWidth/maxHeight if > 0) and answers the result.
 */
public class TakeUploadImageCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private int maxWidth, maxHeight;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().takePictureWithResponse(new UploadImageCall.Options(maxWidth, maxHeight), new Callback<Object>() {
            @Override
            public void callback(Object aResponse) {
                injectJavascript(aRequestHandler, callback, aResponse);
            }
        });
    }
}
