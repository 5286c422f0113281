package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Lets the user take or choose a picture, uploads it (scaled down to maxWidth/maxHeight if > 0) and
 * answers its URL.
 */
public class UploadImageCall extends BaseChaynsCall {
    public static class Options {
        private int maxWidth, maxHeight;

        public Options(int aMaxWidth, int aMaxHeight) {
            maxWidth = aMaxWidth;
            maxHeight = aMaxHeight;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }
    }

    @JSONRequired
    private String callback;
    private int maxWidth, maxHeight;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().takePictureAndUpload(new Options(maxWidth, maxHeight), new Callback<String>() {
            @Override
            public void callback(String aUrl) {
                injectJavascript(aRequestHandler, callback, new UploadImageCallResponse(aUrl));
            }
        });
    }

    private class UploadImageCallResponse {
        private String url;

        public UploadImageCallResponse(String aUrl) {
            url = aUrl;
        }
    }
}
