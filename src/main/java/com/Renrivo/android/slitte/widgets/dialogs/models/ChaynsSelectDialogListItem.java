package com.Renrivo.android.slitte.widgets.dialogs.models;

import org.json.JSONObject;

/**
 * An entry of a select dialog; key identifies it to the caller, value is the shown text.
 */
public class ChaynsSelectDialogListItem {

    private final String iconURL;
    private final String iconColor;
    private final Object key;
    private final String value;
    private boolean selected;
    private JSONObject jsonObject;
    private JSONObject fbJsonObject;

    public ChaynsSelectDialogListItem(String iconURL, String iconColor, Object key, String value, boolean selected) {
        this.iconURL = iconURL;
        this.iconColor = iconColor;
        this.key = key;
        this.value = value;
        this.selected = selected;
    }

    public String getIconURL() { return iconURL; }
    public String getIconColor() { return iconColor; }
    public Object getKey() { return key; }
    public String getValue() { return value; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public JSONObject getJSONObject() { return jsonObject; }
    public void setJSONObject(JSONObject jsonObject) { this.jsonObject = jsonObject; }
    public JSONObject getFBJSONObject() { return fbJsonObject; }
    public void setFBJSONObject(JSONObject fbJsonObject) { this.fbJsonObject = fbJsonObject; }
}
