package com.Renrivo.android.chayns.calls.data.push;

import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;

public class JsonPushEventModel {

    private JsonPushKeyModel push;
    private JsonPushCategory category;
    private int actionId;
    private String value;

    public void setPush(JsonPushKeyModel push) {
        this.push = push;
    }

    public void setCategory(JsonPushCategory category) {
        this.category = category;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
