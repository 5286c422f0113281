package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Card recognition: reports the card of the NFC intent as connected, then checks every interval
 * (ms) whether it is still on the reader and reports it as disconnected once it is gone.
 */
public class NFCRecognitionCheckService extends IntentService {

    public NFCRecognitionCheckService() {
        super("NFCRecognitionCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent nfcIntent = intent.getParcelableExtra("INTENT_EXTRA_NFC_DATA");
        int interval = intent.getIntExtra("INTENT_EXTRA_INTERVAL", 200);
        String rfid = new NFCReader().getDataFromIntent(nfcIntent);
        if (rfid == null) {
            return;
        }
        if (intent.getBooleanExtra("INTENT_EXTRA_VIBRATE", true)) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
        }
        EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfid, true));

        Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        TagTechnology tech = tag == null ? null : NfcA.get(tag) != null ? NfcA.get(tag) : NfcB.get(tag);
        if (tech != null) {
            try {
                // connecting fails once the card has left the reader
                while (true) {
                    tech.connect();
                    tech.close();
                    Thread.sleep(interval);
                }
            } catch (Exception e) {
                // card gone
            }
        }
        EventBus.getInstance().post(new OnNFCCardRecognitionEvent(rfid, false));
    }
}
