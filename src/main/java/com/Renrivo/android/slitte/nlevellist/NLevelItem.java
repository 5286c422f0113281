package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

public class NLevelItem implements NLevelListItem {

    public boolean hasChilds;
    public boolean isEnabled = true;

    private final Object wrappedObject;
    private final NLevelItem parent;
    private final NLevelView nLevelView;
    private boolean isExpanded;
    private int parentId;

    public NLevelItem(Object wrappedObject, NLevelItem parent, NLevelView nLevelView) {
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.nLevelView = nLevelView;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void toggle() {
        isExpanded = !isExpanded;
    }

    @Override
    public NLevelItem getParent() {
        return parent;
    }

    @Override
    public View getView() {
        return nLevelView.getView(this);
    }
}
