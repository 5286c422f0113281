package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

public interface IValueCallback<T> {
    void callback(T value);
}
