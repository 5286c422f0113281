/*
 * Contract for scanning, showing and generating QR codes. Scan results and generated codes come
 * back as Strings through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface QRCodeFactory {
    /**
     * The callback comes in the middle of the parameter list, followed by the mode and three
     * boolean options.
     */
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<String> callback, int mode, boolean blackAndWhite, boolean automaticCloseOnScan, boolean isBase64);

    public void showQRCode(String code);

    public void generateQRCode(String id, Callback<String> qrCallback);

    public void showOPMQRCode();

    /**
     * The same method appears to start or stop the hidden scan depending on its boolean.
     */
    public void hiddenQRScan(boolean startHiddenQRScan, QRScanCall.CameraType cameraType, Callback<String> callback);
}
