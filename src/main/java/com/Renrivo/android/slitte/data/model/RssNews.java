package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.StaticMethods;

import java.util.ArrayList;

/**
 * A news item of an RSS tapp; creationTimeStamp is unix seconds.
 */
public class RssNews {

    public enum eImagePosition {BOTTOM, LEFT, NONE, RIGHT, TOP}

    private long id;
    private long creationTimeStamp;
    private String name;
    private String caption;
    private String message;
    private String url;
    private ArrayList<NewsImage> allImageUrls;
    private int imagePosition = eImagePosition.NONE.ordinal();
    private boolean placeholder;
    private boolean hasAnimated;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setCreationTimeStamp(long creationTimeStamp) { this.creationTimeStamp = creationTimeStamp; }
    public void setName(String name) { this.name = name; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getMessage() { return message; }
    public void setMessages(String message) { this.message = message; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public ArrayList<NewsImage> getAllImageUrls() { return allImageUrls; }
    public void setAllImageUrls(ArrayList<NewsImage> allImageUrls) { this.allImageUrls = allImageUrls; }
    public int getImagePosition() { return imagePosition; }
    public void setImagePosition(int imagePosition) { this.imagePosition = imagePosition; }
    public boolean isPlaceholder() { return placeholder; }
    public boolean isHasAnimated() { return hasAnimated; }
    public void setHasAnimated(boolean hasAnimated) { this.hasAnimated = hasAnimated; }

    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (allImageUrls != null) for (NewsImage image : allImageUrls) urls.add(image.getUrl());
        return urls;
    }

    public String getFormatedTime() {
        return StaticMethods.getTimeStringUTC(creationTimeStamp, true, true, true, true, true);
    }

    public void setAllValues(RssNews other) {
        id = other.id;
        creationTimeStamp = other.creationTimeStamp;
        name = other.name;
        caption = other.caption;
        message = other.message;
        url = other.url;
        allImageUrls = other.allImageUrls;
        imagePosition = other.imagePosition;
        placeholder = other.placeholder;
        hasAnimated = other.hasAnimated;
    }
}
