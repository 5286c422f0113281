package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/**
 * The account service's answer whether the person's chayns card is active.
 */
public class AirdentifyStatusResponse {

    private final boolean active;

    public AirdentifyStatusResponse(JSONObject json) {
        active = json.optBoolean("active");
    }

    public boolean getActive() { return active; }
}
