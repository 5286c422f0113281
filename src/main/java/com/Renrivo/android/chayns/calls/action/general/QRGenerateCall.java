package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * With a callback the QR code of text is answered as base64 image, without it the code is shown large.
 */
public class QRGenerateCall extends BaseChaynsCall {
    @JSONRequired
    private String text;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (callback != null) {
            aRequestHandler.getCallInterface().generateQRCode(text, new Callback<String>() {
                @Override
                public void callback(String aBase64) {
                    injectJavascript(aRequestHandler, callback, new QRGenerateCallResponse(aBase64));
                }
            });
        } else {
            aRequestHandler.getCallInterface().showQRCode(text);
        }
    }

    private class QRGenerateCallResponse {
        private String qrCode;

        public QRGenerateCallResponse(String aQRCode) {
            qrCode = aQRCode;
        }
    }
}
