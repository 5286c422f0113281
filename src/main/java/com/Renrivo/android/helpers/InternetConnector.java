package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.ReturnObjects.RO;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class InternetConnector {

    public static boolean isOnline(Context context) {
        return StaticMethods.hasNetworkConnection(context);
    }

    /** Posts the fields form-encoded; the RO holds the response text when the server answered 200. */
    public RO postData(String url, List<NameValuePair> fields) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(fields, "UTF-8");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new RO(false, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return new RO(true, body.toString("UTF-8"));
        } catch (Exception e) {
            return new RO(false, null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
