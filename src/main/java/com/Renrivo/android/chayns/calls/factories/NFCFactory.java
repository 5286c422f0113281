package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Contract for NFC: switching it on and off, checking whether it is available and enabled, and
 * scanning tags.
 */
public interface NFCFactory {

    public void enableNFC();

    public void disableNFC();

    public boolean isNFCAvailable();

    public boolean isNFCEnabled();

    public void scanNFCRfid(Callback<String> callback);

    public void scanNFCPersonId(Callback<String> callback);

    /**
     * The stop flag and time are passed together with a key. Results arrive as NFCRecognitionModel
     * values through the callback.
     */
    public void registerNFCRecognition(int time, boolean stop, String encryptionKey, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> nfcScanCallback);
}
