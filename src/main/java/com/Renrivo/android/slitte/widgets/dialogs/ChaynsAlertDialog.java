package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;

/** A ChaynsDialog with a message and buttons only. */
public class ChaynsAlertDialog extends ChaynsDialog {

    public ChaynsAlertDialog(Context context) {
        super(context);
    }
}
