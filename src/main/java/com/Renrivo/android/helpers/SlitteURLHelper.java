package com.Renrivo.android.helpers;

import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public enum SlitteURLHelper {
    INSTANCE;

    /**
     * Replaces parameters in a given URL.
     *
     * @param strURL the URL to be processed
     *
     * @return the URL with all parameters replaced
     */
    public static String replaceURLParams(String strURL) {
        Logger.enter();

        if (strURL == null) { return null; }

        Logger.i("Old URL: " + strURL);

        //replace &proflag=##proflag##: 0
        strURL = strURL.replaceAll("(?i)##proflag##", "0");

        String strDeviceId = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
        if (strDeviceId == null) { strDeviceId = ""; }

        //replace &udid=##udid##: device identifier
        strURL = strURL.replaceAll("(?i)##udid##", strDeviceId);
        //replace &tid=##tid##: same as udid
        strURL = strURL.replaceAll("(?i)##tid##", strDeviceId);
        //replace ##version##: app version code
        strURL = strURL.replaceAll("(?i)##version##", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));

        //replace &appname=##appname##: location name encoded for url
        try {
            strURL = strURL.replaceAll("(?i)##appname##", URLEncoder.encode(SlitteApp.getAppContext().getString(R.string.location_name), "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //replace ##iosversion##
        strURL = strURL.replaceAll("(?i)##iosversion##", String.valueOf(Build.VERSION.SDK_INT));
        //replace &siteid=##siteid##: siteid
        strURL = strURL.replaceAll("(?i)##siteid##", SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2));
        //replace &locationId=##locationId##: locationId
        strURL = strURL.replaceAll("(?i)##locationId##", String.valueOf(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid)));
        String strFacebookName = "";
        String strFacebookUsername = "";
        String strFirstName = LoginManager.getInstance().getFirstName();
        String strLastName = LoginManager.getInstance().getLastName();
        if (strFirstName != null) {
            strFacebookName = strFirstName;
        }
        if (strLastName == null) { strLastName = ""; }
        //replace &facebookname=##facebookname##: first name
        strURL = strURL.replaceAll("(?i)##facebookname##", encodeParam(strFacebookName));
        //replace FacebookUsername=##FacebookUsername##: first name + " " + last name
        if (!TextUtils.isEmpty(strFirstName) || !TextUtils.isEmpty(strLastName)) {
            strFacebookUsername = strFacebookName + " " + strLastName;
            strURL = strURL.replaceAll("(?i)##FacebookUsername##", encodeParam(strFacebookUsername));
        }
        else {
            strURL = strURL.replaceAll("(?i)##FacebookUsername##", "");
        }
        String strFBID = LoginManager.getInstance().getFBID();
        if (strFBID == null) { strFBID = ""; }
        //replace &fbtoken=##fbtoken##: facebook token
        String strFbToken = LoginManager.getInstance().getFBAccessToken();
        if (strFbToken == null) { strFbToken = ""; }
        strURL = strURL.replaceAll("(?i)##fbtoken##", strFbToken);
        //replace &fbPageId=##fbPageId##: facebook pageid
        if (SettingsManager.getINSTANCE().getFacebookID() != null) {
            strURL = strURL.replaceAll("(?i)##fbPageId##", SettingsManager.getINSTANCE().getFacebookID());
        }
        else {
            strURL = strURL.replaceAll("(?i)##fbPageId##", "");
        }
        //replace &os=##os##: "Android"
        strURL = strURL.replaceAll("(?i)##os##", "Android");
        //replace &colorscheme=##colorscheme##:colorscheme selected by user of device.
        strURL = strURL.replaceAll("(?i)##colorscheme##", "" + SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()));
        //replace &personid=##personid##: person id from app prefs
        strURL = strURL.replaceAll("(?i)##personid##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", ""));
        //replace &facebookid=##facebookid##: facebook id
        strURL = strURL.replaceAll("(?i)##facebookid##", strFBID);
        //replace &facebookconnect=##facebookconnect##: ""
        strURL = strURL.replaceAll("(?i)##facebookconnect##", "");
        //replace &norefresh=##norefresh##: ""
        strURL = strURL.replaceAll("(?i)##norefresh##", "");
        //replace &displaysize=##displaysize##: displaysize (see getDisplaySize)
        strURL = strURL.replaceAll("(?i)##displaysize##", Double.toString(StaticMethods.getDisplaySize(SlitteApp.getAppContext())));
        //replace &waitcursor=##waitcursor={digits}##: ""
        strURL = strURL.replaceAll("(?i)##waitcursor=\\d*##", "");
        //replace &captionbutton=##captionbutton=##: ""
        strURL = strURL.replaceAll("(?i)##captionbutton=.*?##", "");
        //replace &usenfc=##usenfc##: ""
        strURL = strURL.replaceAll("(?i)##usenfc##", "");
        //replace &facebook-tobitcardlink=##facebook-tobitcardlink##: ""
        strURL = strURL.replaceAll("(?i)##facebook-tobitcardlink##", "");
        //replace ##pro##
        strURL = strURL.replaceAll("(?i)##pro##", "0");
        //replace &longitude=##longitude##:longitude of current position. from app prefs
        strURL = strURL.replaceAll("(?i)##longitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0"));
        //replace &latitude=##latitude##:latitude of current position. from app prefs
        strURL = strURL.replaceAll("(?i)##latitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0"));
        //replace &tobituserid=##tobituserid##:tobit user id from login manager
        strURL = strURL.replaceAll("(?i)##tobituserid##", "" + LoginManager.getInstance().getTobitUserID());
        //replace &adminmode=##adminmode##:adminmode (UAC group 1)
        strURL = strURL.replaceAll("(?i)##adminmode##", SlitteApp.isInUACGroup(1, true) ? "1" : "0");

        //replace &color=##color##:default color scheme color as hex
        strURL = strURL.replaceAll("(?i)##color##", String.format("%06X", (0xFFFFFF & SlitteApp.getDefaultColorSchemeColor())));

        //replace &colormode=##colormode##:ordinal of the theme mode (dark mode test pref overrides the setting)
        ColorManager.MODE theme = SettingsManager.getINSTANCE().getThemeMode();
        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            theme = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
        }
        strURL = strURL.replaceAll("(?i)##colormode##", String.valueOf(theme.ordinal()));

        //replace ##lang##: custom language
        String strLang = LocaleHelper.getCustomLanguage(SlitteApp.getAppContext());
        if (strLang == null) { strLang = ""; }
        strURL = strURL.replaceAll("(?i)##lang##", strLang);
        //replace ##fontid##: font id
        strURL = strURL.replaceAll("(?i)##fontid##", SettingsManager.getINSTANCE().getFont() + "");

        //replace any urlparams that were not handled before
        strURL = strURL.replaceAll("##(.*?)##", "");

        // keep the access token out of the log
        Logger.i("New URL: " + (strFbToken.isEmpty() ? strURL : strURL.replace(strFbToken, "***")));

        return strURL;
    }

    private static String encodeParam(String strValue) {
        try {
            return URLEncoder.encode(strValue, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
