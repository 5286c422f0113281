package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

/**
 * A tapp as a tapp sends it to the app (e.g. a sub tapp to create).
 */
public class Tapp {

    private int tappId;
    private String showName;
    private String internalName;
    private String url;
    private int sortId;
    private String icon;
    private ArrayList<Integer> uacGroupIds;
    private boolean isExclusiveView;

    public int getTappId() {
        return tappId;
    }

    public String getShowName() {
        return showName;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getUrl() {
        return url;
    }

    public int getSortId() {
        return sortId;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<Integer> getUacGroupIds() {
        return uacGroupIds;
    }

    public boolean isExclusiveView() {
        return isExclusiveView;
    }
}
