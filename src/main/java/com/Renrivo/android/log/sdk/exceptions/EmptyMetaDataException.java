package com.Renrivo.android.log.sdk.exceptions;

public class EmptyMetaDataException extends Exception {

    public EmptyMetaDataException(String key) {
        super("no <meta-data android:name=\"" + key + "\"> in the manifest's application");
    }
}
