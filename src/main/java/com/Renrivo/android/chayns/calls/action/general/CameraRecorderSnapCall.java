/*
 * Takes a snapshot through the camera recorder and returns the resulting string to the named
 * JavaScript callback, wrapped as snapFile.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class CameraRecorderSnapCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    /**
     * Optional; passed as given, null included, after the callback argument.
     */
    private String videoServerUrl;

    public CameraRecorderSnapCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a callback name nothing is captured at all.
        if (callback != null) {
            _requestHandler.getCallInterface().snapCameraRecorder(new Callback<String>() {
                @Override
                public void callback(String snapFile){
                    // The string is wrapped unchanged, null included.
                    injectJavascript(_requestHandler,callback, new CaptureSnapCallResponse(snapFile));
                }
            },videoServerUrl);
        }
    }

    private class CaptureSnapCallResponse {

        private String snapFile;

        public CaptureSnapCallResponse(String snapFile) {
            this.snapFile = snapFile;
        }
    }

}
