package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

/**
 * A tapp a page creates at run time under a parent tapp.
 */
public class SubTapp extends Tab {

    private ArrayList<Integer> parentTappID = new ArrayList<>();
    private boolean independent;
    private boolean replaceParent;
    private boolean boldText;
    private String buttonText;
    private String color;
    private String colorText;

    public SubTapp(Tapp tapp) {
        setTappID(tapp.getTappId());
        setText(tapp.getShowName());
        setName(tapp.getInternalName());
        setUrl(tapp.getUrl());
        setIcon(tapp.getIcon());
    }

    public ArrayList<Integer> getParentTappID() { return parentTappID; }

    public void setParentTappID(int id) {
        if (!parentTappID.contains(id)) parentTappID.add(id);
    }

    public boolean isMySubTapp(int tappId) {
        return parentTappID.contains(tappId);
    }

    public boolean isIndependent() { return independent; }
    public void setIndependent(boolean independent) { this.independent = independent; }
    public boolean isReplaceParent() { return replaceParent; }
    public boolean isBoldText() { return boldText; }
    public String getButtonText() { return buttonText; }
    public String getColor() { return color; }
    public String getColorText() { return colorText; }
}
