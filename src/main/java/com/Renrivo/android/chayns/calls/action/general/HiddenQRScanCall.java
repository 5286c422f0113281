/*
 * Turns a hidden QR scan on or off with a chosen camera and injects each scanned code, wrapped as
 * qrCode, into the script callback. Nothing is sent to the host unless a callback name is present,
 * so turning the scan off also needs one.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class HiddenQRScanCall extends BaseChaynsCall {
    //region members
    private boolean enabled;
    /**
     * Defaults to 0 when absent, which maps to the back camera.
     */
    private int cameraType;
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (callback != null) {
            // Back is the default. Only cameraType 2 selects the front camera; 1 and any other
            // value, e.g. 0 or 3, give back.
            QRScanCall.CameraType type = QRScanCall.CameraType.BACK;
            if (cameraType == 1) {
                type = QRScanCall.CameraType.BACK;
            } else if (cameraType == 2) {
                type = QRScanCall.CameraType.FRONT;
            }
            // enabled is passed through as is, so false also goes through hiddenQRScan rather than
            // a separate stop call.
            aRequestHandler.getCallInterface().hiddenQRScan(enabled, type, new Callback<String>() {
                @Override
                public void callback(String aQRCode) {
                    injectJavascript(aRequestHandler, callback, new HiddenQRScanCallResponse(aQRCode));
                }
            });
        }
    }
    //endregion

    //region classes
    private class HiddenQRScanCallResponse {
        private String qrCode;

        public HiddenQRScanCallResponse(String aQRCode) {
            qrCode = aQRCode;
        }
    }
    //endregion
}
