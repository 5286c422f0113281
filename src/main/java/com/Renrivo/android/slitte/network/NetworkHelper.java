/*
 * Sends a single JSON POST whose User-Agent identifies the app build, location and site, adds a
 * bearer token when one is stored, and returns the HTTP status code. Returns 0 when there is no
 * network or any exception is thrown, so callers cannot tell those two cases apart.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wrapper for simple network requests.
 */
public class NetworkHelper {

    /**
     * Sends POST request
     *
     * @param sURL    the url
     * @param content the content of the POST
     * @param context the context
     * @return the response code
     */
    public static int POST(String sURL, String content, Context context) {
        // Same request without the device identifier in the User-Agent.
        return POST(sURL, content, context, false);
    }

    /**
     * Sends POST request
     *
     * @param sURL    the url
     * @param content the content of the POST
     * @param context the context
     * @param sendDeviceIdentifier whether or not there should be a device id in the user agent
     * @return the response code
     */
    public static int POST(String sURL, String content, Context context, boolean sendDeviceIdentifier) {
        // The outer catch also covers the network check itself.
        try {
            if (StaticMethods.hasNetworkConnection(context)) {
                HttpURLConnection conn = null;
                try {
                    Logger.i("-----> REQUEST " + sURL + ": " + content);


                    // For version code 42, location 5 and site ids "a" and "b", the text after the
                    // prefix is "42 (App; 5; a-b)".
                    String appTyp;
                    Context appContext = SlitteApp.getAppContext();
                    String sSiteId = appContext.getString(R.string.site_id1) + '-' + appContext.getString(R.string.site_id2);
                    int nLocationId = appContext.getResources().getInteger(R.integer.locationid);

                    // location id of the mychayns app
                    if (nLocationId == 378) {
                        appTyp = " mychayns/";
                    } else {
                        appTyp = " chayns/";
                    }
                    appTyp += StaticMethods.getVersionCode(context) + " (App; " + nLocationId + "; " + sSiteId + ")";

                    // When requested, the device identifier is appended after a space at the end
                    // of the User-Agent.
                    if (sendDeviceIdentifier) {
                        appTyp += " " + DeviceIdentifier.getDeviceIdentifier(context);
                    }

                    URL url = new URL(sURL);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("User-Agent", appTyp);

                    conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    // The Authorization header is sent only when a non-empty web token is stored.
                    if (!TextUtils.isEmpty(LoginManager.getInstance().getWebToken())) {
                        conn.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }

                    conn.setConnectTimeout(120000);
                    conn.setReadTimeout(120000);

                    // An empty or null content sends the POST with no body.
                    if (!TextUtils.isEmpty(content)) {
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(content);
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    conn.connect();

                    // The status is read before the finally block disconnects.
                    return conn.getResponseCode();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when there is no network or the request threw.
        return 0;
    }
}
