/*
 * Extracts an RFID string from NFC discovery intents through NFCReader and, when asked, confirms a
 * successful read with a short vibration. A lazily created singleton also creates a
 * SlitteDataConnector when it is built.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;

/**
 * a manager for NFC.
 */
public class NFCManager {

    private static NFCManager INSTANCE;

    private AccountData m_accountData;
    private SlitteDataConnector m_dataConnector;
    private boolean m_isScanForCheck;

    private NFCManager() {
        m_dataConnector = new SlitteDataConnector();
    }

    public static NFCManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NFCManager();
        }

        return INSTANCE;
    }

    /**
     * Returns null for a null intent, for any action other than tech, tag or NDEF discovered, or
     * when NFCReader finds no data; a true showToast makes a successful read vibrate rather than
     * show anything.
     */
    public String getRFID(Intent intent, boolean showToast) {
        String rfid = null;

        if (intent != null) {
            String action = intent.getAction();

            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                NFCReader nfcReader = new NFCReader();
                rfid = nfcReader.getDataFromIntent(intent);

                if (rfid != null) {
                    if (showToast) {
                        vibrate();
                    }
                }
            }
        }

        return rfid;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Delays and durations in milliseconds: start at once, buzz 150, pause 100, buzz 150,
        // pause 100; repeat index -1 plays it once.
        long[] pattern = {0, 150, 100, 150, 100};
        vibrator.vibrate(pattern, -1);
    }
}
