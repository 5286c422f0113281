package com.Renrivo.android.chayns.api.models;

public class Font {

    private int id;

    public int getId() {
        return id;
    }
}
