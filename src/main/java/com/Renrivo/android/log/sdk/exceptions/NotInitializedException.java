package com.Renrivo.android.log.sdk.exceptions;

public class NotInitializedException extends Exception {

    public NotInitializedException() {
        super("TobitLogger.initialize(Context) was not called");
    }
}
