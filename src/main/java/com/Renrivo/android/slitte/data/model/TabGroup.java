package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

/**
 * A group of the left menu: a group tapp (or a plain section) and its children.
 */
public class TabGroup {

    public enum TYPE {ADMIN, OTHER, DUMMY}

    private final TYPE type;
    private final Tab tab;

    public TabGroup(TYPE type, Tab tab) {
        this.type = type;
        this.tab = tab;
    }

    public TYPE getType() { return type; }
    public Tab getTab() { return tab; }
    public ArrayList<Tab> getChildren() { return tab.getChilds(); }
    public String getShowName() { return tab.getText(); }
    public int getId() { return tab.getTappID(); }

    public Tapp.SECTION_TYPE getSectionType() {
        return Tapp.SECTION_TYPE.values()[tab.getSectionType()];
    }
}
