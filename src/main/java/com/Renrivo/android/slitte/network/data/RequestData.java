/*
 * Holds the identifying values a client sends with a network request and turns them into a
 * JSONObject with toJSON. The values are the site, the app version and name, the OS name, the FB
 * user id and token, the language and location ids, the person id, the web token and the device
 * data. Callers fill the object through its setters first and then call toJSON, which reads every
 * field once.
 */
package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.DeviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestData
{
    /**
     * These two ids are primitives, so toJSON writes 0 for any id that was never set, while unset
     * string fields stay null.
     */
    private int m_iLanguageId;
    private int m_iLocationID;

    private String m_strSiteId;
    private String m_strAppVersion;

    /**
     * The site id has no getter; in this class only toJSON reads it.
     */
    public void setSiteId(String siteId)
    {
        m_strSiteId = siteId;
    }

    private String m_strAppName;
    private String m_strOSName;
    private String m_strFBUserId;
    private String m_strFBAccessToken;
    private DeviceData m_DeviceData;
    private String m_strPersonID;
    /**
     * The web token has only a setter and is written by toJSON under a key that differs from the
     * field's name.
     */
    private String m_webToken;

    public String getAppVersion()
    {
        return m_strAppVersion;
    }

    public void setAppVersion(String strAppVersion)
    {
        m_strAppVersion = strAppVersion;
    }

    public String getAppName()
    {
        return m_strAppName;
    }

    public void setAppName(String strAppName)
    {
        m_strAppName = strAppName;
    }

    public String getOSName()
    {
        return m_strOSName;
    }

    public void setOSName(String strOSName)
    {
        m_strOSName = strOSName;
    }

    public String getFBUserID()
    {
        return m_strFBUserId;
    }

    public void setFBUserId(String strFBUserId)
    {
        m_strFBUserId = strFBUserId;
    }

    public String getFBAccessToken()
    {
        return m_strFBAccessToken;
    }

    public void setFBAccessToken(String strFBAccessToken)
    {
        m_strFBAccessToken = strFBAccessToken;
    }

    public int getLanguageId()
    {
        return m_iLanguageId;
    }

    public void setLanguageId(int iLanguageId)
    {
        m_iLanguageId = iLanguageId;
    }

    public DeviceData getDeviceData()
    {
        return m_DeviceData;
    }

    public void setDeviceData(DeviceData deviceData)
    {
        m_DeviceData = deviceData;
    }

    public void setPersonID(String strPersonID)
    {
        m_strPersonID = strPersonID;
    }

    public String getPersonID()
    {
        return m_strPersonID;
    }

    public int getLocationID()
    {
        return m_iLocationID;
    }

    public void setLocationID(int locationId)
    {
        m_iLocationID = locationId;
    }

    public void setWebToken(String webToken)
    {
        m_webToken = webToken;
    }

    /**
     * Builds a new JSONObject on every call, so the result does not change when setters are called
     * later. Returns null instead of a partial object if any put throws JSONException, so callers
     * must check for null.
     */
    public JSONObject toJSON()
    {
        Logger.enter();

        JSONObject json = null;
        try
        {
            json = new JSONObject();

            // With org.json, putting a null value removes the key, so any string field still null
            // is left out of the JSON rather than written as null.
            json.put("SiteID", m_strSiteId);
            json.put("AppVersion", m_strAppVersion);
            json.put("AppName", m_strAppName);
            json.put("OSName", m_strOSName);
            json.put("FBUserID", m_strFBUserId);
            json.put("FBAccessToken", m_strFBAccessToken);
            json.put("LanguageID", m_iLanguageId);
            json.put("LocationID", m_iLocationID);
            json.put("PersonID", m_strPersonID);
            json.put("TobitAccessToken", m_webToken);

            // Nests the device data's own JSON; with no device data the null value drops the key
            // entirely.
            json.put("DeviceData", m_DeviceData != null ? m_DeviceData.toJSON() : null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            json = null;
        }

        return json;
    }
}
