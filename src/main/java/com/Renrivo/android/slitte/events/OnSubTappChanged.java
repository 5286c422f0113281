package com.Renrivo.android.slitte.events;

public class OnSubTappChanged {
    public OnSubTappChanged() {}
}
