package com.Renrivo.android.slitte.json.beacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon of the location as the server lists it.
 */
public class JSONBeaconModel {

    private final int id;
    private final String uuid;
    private final int major;
    private final int minor;
    private final String showName;
    private final int action;
    private final String actionParameter;
    private final String pushMessage;
    private final double latitude;
    private final double longitude;

    public JSONBeaconModel(JSONObject json) throws JSONException {
        id = json.getInt("ID");
        uuid = json.getString("UUID");
        major = json.getInt("Major");
        minor = json.getInt("Minor");
        showName = json.optString("ShowName", null);
        action = json.optInt("Action");
        actionParameter = json.optString("ActionParameter", null);
        pushMessage = json.optString("PushMessage", null);
        latitude = json.optDouble("Latitude", 0);
        longitude = json.optDouble("Longitude", 0);
    }

    public int getID() { return id; }
    public String getUUID() { return uuid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public String getShowName() { return showName; }
    public int getAction() { return action; }
    public String getActionParameter() { return actionParameter; }
    public String getPushMessage() { return pushMessage; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
