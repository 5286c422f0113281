package com.Renrivo.android.slitte.events;

public class OnNFCCardRecognitionEvent {
    private String rfid;
    private boolean connected;

    public OnNFCCardRecognitionEvent(String rfid, boolean connected) { this.rfid = rfid; this.connected = connected; }

    public String getRfid() {
        return rfid;
    }

    public boolean isConnected() {
        return connected;
    }
}
