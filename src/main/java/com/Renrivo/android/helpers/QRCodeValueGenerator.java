package com.Renrivo.android.helpers;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * The value of the personal account QR code: person, location and time, as Base64 of their JSON.
 */
public class QRCodeValueGenerator {

    public int LocationID;
    public String PersonID;
    public long Timestamp;

    public String encodeForAccount() {
        return Base64.encodeToString(new Gson().toJson(this).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
