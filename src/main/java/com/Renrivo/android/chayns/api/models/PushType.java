package com.Renrivo.android.chayns.api.models;

public class PushType {

    private int id;

    public int getId() {
        return id;
    }
}
