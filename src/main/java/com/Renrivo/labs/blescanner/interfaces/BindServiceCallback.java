package com.Renrivo.labs.blescanner.interfaces;

import android.content.ComponentName;

import com.Renrivo.labs.blescanner.BleService;

public interface BindServiceCallback {
    void onBindFinished(BleService bleService, boolean wasAlreadyBound);

    void onError(ComponentName name, Exception e);
}
