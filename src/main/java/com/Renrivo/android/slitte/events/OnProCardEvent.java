package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/**
 * A card was held to the phone: the account found for it, or only the card's RFID.
 */
public class OnProCardEvent {

    private Account account;
    private String rfid;

    public OnProCardEvent(Account account) {
        this.account = account;
    }

    public OnProCardEvent(String rfid) {
        this.rfid = rfid;
    }

    public Account getAccount() {
        return account;
    }

    public String getRFID() {
        return rfid;
    }
}
