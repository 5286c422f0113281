package com.Renrivo.android.chayns.api.models;

public class LayoutOptions {

    public enum ViewModes {
        NORMAL, EXCLUSIVE
    }

    private ViewModes viewMode = ViewModes.NORMAL;

    public ViewModes getViewMode() {
        return viewMode;
    }
}
