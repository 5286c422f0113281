package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * An entry of a multi-level list: it may have a parent and be expanded to show its children.
 */
public interface NLevelListItem {

    boolean isExpanded();

    void toggle();

    NLevelListItem getParent();

    View getView();
}
