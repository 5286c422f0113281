package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Reads the card id (RFID) of a discovered NFC tag from its intent, as upper-case hex.
 */
public class NFCReader {

    public String getDataFromIntent(Intent intent) {
        byte[] id = intent != null ? intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) : null;
        if (id == null || id.length == 0) {
            return null;
        }
        StringBuilder rfid = new StringBuilder();
        for (byte b : id) {
            rfid.append(String.format("%02X", b & 0xFF));
        }
        return rfid.toString();
    }
}
