package com.Renrivo.android.slitte.data.model;

public class NewsImage {

    private final int width;
    private final int height;
    private final String url;

    public NewsImage(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getUrl() { return url; }
}
