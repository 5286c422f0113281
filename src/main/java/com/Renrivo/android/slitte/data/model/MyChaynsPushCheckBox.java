package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * A row of the myChayns push list: a site and whether its pushes are on.
 */
public class MyChaynsPushCheckBox {

    private final String siteID;
    private final String title;
    private final boolean enabled;

    public MyChaynsPushCheckBox(String siteID, String title, boolean enabled) {
        this.siteID = siteID;
        this.title = title;
        this.enabled = enabled;
    }

    public String getSiteID() { return siteID; }
    public String getTitle() { return title; }
    public boolean isEnabled() { return enabled; }

    /** The checked or unchecked box. */
    public Drawable getDrawable() {
        return SlitteApp.getAppContext().getResources().getDrawable(enabled ? R.drawable.baseline_check_box_black_48 : R.drawable.baseline_check_box_outline_blank_black_48);
    }
}
