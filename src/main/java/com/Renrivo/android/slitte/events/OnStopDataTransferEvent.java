package com.Renrivo.android.slitte.events;

public class OnStopDataTransferEvent {
    public OnStopDataTransferEvent() {}
}
