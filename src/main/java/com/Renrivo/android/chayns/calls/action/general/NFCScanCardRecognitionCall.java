/*
 * Turns NFC card recognition on or off, but only when the device has NFC; otherwise nothing
 * happens. Turning it on needs both enabled and a callback name. NFC is switched on, then the
 * recognition listener is registered, and each NFCRecognitionModel (an RF id with a connected
 * flag) is injected into the script callback. Any other case disables NFC.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class NFCScanCardRecognitionCall extends BaseChaynsCall {
    //region inner classes
    public static class NFCRecognitionModel {
        private String rfid;
        private boolean connected;

        public NFCRecognitionModel(String aRFIndex, boolean aConnected) {
            rfid = aRFIndex;
            connected = aConnected;
        }

        public boolean isConnected() {
            return connected;
        }
    }
    //endregion

    //region members
    private boolean enabled, vibrate = true;
    /**
     * Defaults: interval 200, vibrate true, enabled false, so a request without enabled turns NFC
     * off.
     */
    private int interval = 200;
    /**
     * silentDisconnectCallback is only a name passed on to the host; it is not invoked here and
     * may be null.
     */
    private String callback, silentDisconnectCallback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (aRequestHandler.getCallInterface().isNFCAvailable()) {
            if (enabled && callback != null) {
                // enableNFC is called before the recognition listener is registered, in that
                // order.
                aRequestHandler.getCallInterface().enableNFC();
                aRequestHandler.getCallInterface().registerNFCRecognition(interval, vibrate, silentDisconnectCallback, new Callback<NFCRecognitionModel>() {
                    @Override
                    public void callback(NFCRecognitionModel aNFCRecognitionModel) {
                        injectJavascript(aRequestHandler, callback, aNFCRecognitionModel);
                    }
                });
            } else {
                aRequestHandler.getCallInterface().disableNFC();
            }
        }
    }
    //endregion
}
