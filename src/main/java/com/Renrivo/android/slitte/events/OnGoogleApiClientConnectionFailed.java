package com.Renrivo.android.slitte.events;

public class OnGoogleApiClientConnectionFailed {
    private int errorCode;

    public OnGoogleApiClientConnectionFailed(int errorCode) { this.errorCode = errorCode; }

    public int getErrorCode() {
        return errorCode;
    }
}
