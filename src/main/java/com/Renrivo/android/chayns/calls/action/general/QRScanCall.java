package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Scans a QR code with the camera (cameraType 1 back, 2 front); timeout closes the scanner after
 * that many seconds, cancel closes a running scan.
 */
public class QRScanCall extends BaseChaynsCall {
    public enum CameraType {
        DEFAULT, BACK, FRONT
    }

    private int cameraType, timeout;
    private boolean cancel, showControls, playSound;
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        CameraType type = cameraType > 0 && cameraType < CameraType.values().length ? CameraType.values()[cameraType] : CameraType.DEFAULT;
        aRequestHandler.getCallInterface().scanQRCode(type, new Callback<String>() {
            @Override
            public void callback(String aQRCode) {
                injectJavascript(aRequestHandler, callback, new QRScanCallResponse(aQRCode));
            }
        }, timeout, cancel, showControls, playSound);
    }

    private class QRScanCallResponse {
        private String qrCode;

        public QRScanCallResponse(String aQRCode) {
            qrCode = aQRCode;
        }
    }
}
