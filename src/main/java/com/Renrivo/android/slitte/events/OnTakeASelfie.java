package com.Renrivo.android.slitte.events;

public class OnTakeASelfie {
    public OnTakeASelfie() {}
}
