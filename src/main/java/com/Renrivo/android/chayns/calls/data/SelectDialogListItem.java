package com.Renrivo.android.chayns.calls.data;

import org.json.JSONObject;

public class SelectDialogListItem {

    private String iconURL;
    private String iconColor;
    private Object key;
    private String value;
    private boolean selected;
    private transient JSONObject fbJSONObject;
    private transient JSONObject jsonObject;

    public SelectDialogListItem(String iconURL, String iconColor, Object key, String value, boolean selected) {
        this.iconURL = iconURL;
        this.iconColor = iconColor;
        this.key = key;
        this.value = value;
        this.selected = selected;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getIconColor() {
        return iconColor;
    }

    public Object getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFBJSONObject(JSONObject fbJSONObject) {
        this.fbJSONObject = fbJSONObject;
    }

    public void setJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
