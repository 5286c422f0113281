package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/** The admin/user mode switch of the left menu. */
public class SwitchPlus extends SwitchCompat {

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
