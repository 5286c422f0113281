package com.Renrivo.android.slitte.network.events;

import java.util.ArrayList;

public class OnRssChangedEvent {
    private ArrayList<String> tappNames;

    public OnRssChangedEvent(ArrayList<String> tappNames) { this.tappNames = tappNames; }

    public ArrayList<String> getTappNames() {
        return tappNames;
    }
}
