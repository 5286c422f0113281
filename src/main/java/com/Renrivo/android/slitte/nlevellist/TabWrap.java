package com.Renrivo.android.slitte.nlevellist;

import com.Renrivo.android.slitte.data.model.Tab;

/** A tab as an item of the left menu, at its menu level. */
public class TabWrap {

    private final Tab tab;
    private final int level;

    public TabWrap(Tab tab, int level) {
        this.tab = tab;
        this.level = level;
    }

    public Tab getTab() {
        return tab;
    }

    public int getLevel() {
        return level;
    }
}
