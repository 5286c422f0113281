package com.Renrivo.android.chayns.calls.data.push;

import com.google.gson.annotations.SerializedName;

public class JsonPushAModel {

    @SerializedName("b")
    private int buttonId;

    @SerializedName("t")
    private int actionType;

    @SerializedName("u")
    private String url;

    public int getButtonId() {
        return buttonId;
    }

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }
}
