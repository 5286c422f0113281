package com.Renrivo.android.slitte.network.events;

public class OnChaynsIDAreaUpdateEvent {
    public OnChaynsIDAreaUpdateEvent() {}
}
