package com.Renrivo.android.chayns.api.models;

public class Cover {

    private Image titleImage;

    private Image secondLayerImage;

    private Video titleVideo;

    public Image getTitleImage() {
        return titleImage;
    }

    public Image getSecondLayerImage() {
        return secondLayerImage;
    }

    public Video getTitleVideo() {
        return titleVideo;
    }
}
