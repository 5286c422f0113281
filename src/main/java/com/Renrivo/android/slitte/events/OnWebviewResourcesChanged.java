package com.Renrivo.android.slitte.events;

public class OnWebviewResourcesChanged {
    public OnWebviewResourcesChanged() {}
}
