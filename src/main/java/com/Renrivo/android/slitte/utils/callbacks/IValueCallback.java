package com.Renrivo.android.slitte.utils.callbacks;

public interface IValueCallback<T> {
    void callback(T value);
}
