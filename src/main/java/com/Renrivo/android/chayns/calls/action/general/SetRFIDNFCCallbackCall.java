package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Hands every RFID read by NFC to callback; without callback NFC reading is switched off.
 */
public class SetRFIDNFCCallbackCall extends BaseChaynsCall {
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (!aRequestHandler.getCallInterface().isNFCAvailable()) {
            return;
        }
        if (callback != null && callback.length() > 0) {
            aRequestHandler.getCallInterface().enableNFC();
            aRequestHandler.getCallInterface().scanNFCRfid(new Callback<String>() {
                @Override
                public void callback(String aValue) {
                    injectJavascript(aRequestHandler, callback, aValue);
                }
            });
        } else {
            aRequestHandler.getCallInterface().disableNFC();
        }
    }
}
