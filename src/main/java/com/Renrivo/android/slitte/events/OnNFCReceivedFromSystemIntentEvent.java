/*
 * Event object carrying an NFC-related Intent; construction is logged through Logger.enter, and
 * getIntent returns the stored Intent.
 */
package com.Renrivo.android.slitte.events;

import android.content.Intent;

import com.Renrivo.android.helpers.Logger;

public class OnNFCReceivedFromSystemIntentEvent {

    Intent m_intent;

    public OnNFCReceivedFromSystemIntentEvent(Intent intent) {
        Logger.enter();
        m_intent = intent;
    }

    public Intent getIntent() {
        return m_intent;
    }
}
