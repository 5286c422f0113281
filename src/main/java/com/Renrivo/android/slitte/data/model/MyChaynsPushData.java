package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/**
 * A site the user receives myChayns pushes from, as kept by the app.
 */
public class MyChaynsPushData extends MyChaynsPushContents {

    public MyChaynsPushData(MyChaynsPushContents contents) {
        setLocation(contents.getLocation());
        setEnabled(contents.getEnabled());
    }

    public MyChaynsPushContents getData() {
        return this;
    }
}
