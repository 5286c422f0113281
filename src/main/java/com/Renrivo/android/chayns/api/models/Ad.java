package com.Renrivo.android.chayns.api.models;

public class Ad {

    public enum TYPE {
        BANNER, INTERSTITIAL
    }

    private int id;

    private TYPE type;

    public int getId() {
        return id;
    }

    public TYPE getType() {
        return type;
    }
}
