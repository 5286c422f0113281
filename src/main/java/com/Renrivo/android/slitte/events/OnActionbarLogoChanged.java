package com.Renrivo.android.slitte.events;

public class OnActionbarLogoChanged {
    public OnActionbarLogoChanged() {}
}
