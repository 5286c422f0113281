package com.Renrivo.android.slidernine;

public interface ICallback {

    void callback(boolean permissionGranted);
}
