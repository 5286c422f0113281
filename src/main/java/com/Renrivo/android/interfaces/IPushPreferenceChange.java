package com.Renrivo.android.interfaces;

public interface IPushPreferenceChange {

    /** The push setting at position was switched to active. */
    void callback(int position, boolean active);

    void dialogClosed();
}
