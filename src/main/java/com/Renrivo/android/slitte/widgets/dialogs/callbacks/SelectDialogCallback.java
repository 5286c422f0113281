package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

/**
 * How a select dialog was closed: buttonType 1 positive, 0 negative, -1 cancelled; and the selection.
 */
public class SelectDialogCallback {

    private final int buttonType;
    private final ArrayList<ChaynsSelectDialogListItem> selection;

    public SelectDialogCallback(int buttonType, ArrayList<ChaynsSelectDialogListItem> selection) {
        this.buttonType = buttonType;
        this.selection = selection;
    }

    public int getButtonType() { return buttonType; }
    public ArrayList<ChaynsSelectDialogListItem> getSelection() { return selection; }
}
