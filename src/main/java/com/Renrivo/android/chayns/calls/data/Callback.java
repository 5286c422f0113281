package com.Renrivo.android.chayns.calls.data;

public interface Callback<T> {
    void callback(T data);
}
