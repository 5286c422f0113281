package com.Renrivo.android.slitte.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon of the location, or a sighting of one (lastFound in seconds).
 * The Tobit major/minor are the site and sub number packed into the iBeacon major/minor.
 */
public class BeaconModel {

    private final String address;
    private final String uuid;
    private final int major;
    private final int minor;
    private int id;
    private int tobitMajor;
    private int tobitMinor;
    private long lastFound;
    private String showName;
    private int action;
    private String actionParameter;
    private String pushMessage;
    private double latitude;
    private double longitude;

    public BeaconModel(String address, String uuid, int major, int minor) {
        this.address = address;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String getUUID() { return uuid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getTobitMajor() { return tobitMajor; }
    public void setTobitMajor(int tobitMajor) { this.tobitMajor = tobitMajor; }
    public int getTobitMinor() { return tobitMinor; }
    public void setTobitMinor(int tobitMinor) { this.tobitMinor = tobitMinor; }
    public int getSubNumber() { return tobitMinor; }
    public long getLastFound() { return lastFound; }
    public void setLastFound(long lastFound) { this.lastFound = lastFound; }
    public String getShowName() { return showName; }
    public void setShowName(String showName) { this.showName = showName; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public String getActionParameter() { return actionParameter; }
    public void setActionParameter(String actionParameter) { this.actionParameter = actionParameter; }
    public String getPushMessage() { return pushMessage; }
    public void setPushMessage(String pushMessage) { this.pushMessage = pushMessage; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("ID", id).put("UUID", uuid).put("Major", major).put("Minor", minor)
                .put("ShowName", showName).put("Action", action).put("ActionParameter", actionParameter)
                .put("PushMessage", pushMessage).put("Latitude", latitude).put("Longitude", longitude);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject toJSONForHistory() {
        try {
            return new JSONObject().put("ID", id).put("UUID", uuid).put("Major", tobitMajor).put("Minor", tobitMinor)
                .put("MajorV2", major).put("MinorV2", minor).put("SubNumber", getSubNumber()).put("LastFound", lastFound);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
