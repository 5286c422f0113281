/*
 * Fetches a status for the logged-in person from the account service URL in the background and
 * switches one bottom-menu icon to match. requestAirdentifyStatus starts a new AsyncTask on each
 * call. doInBackground performs an authenticated GET, reads the body (optionally gzipped) into a
 * string and parses it into an AirdentifyStatusResponse field. onPostExecute then runs on the UI
 * thread and picks the signal icon or the plain icon from the response's active flag. Any failure
 * leaves the field null, so the icon stays as it was.
 */
package com.Renrivo.android.slitte.manager;

import android.os.AsyncTask;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AirdentifyManager {

    /**
     * Tapp id of the bottom-menu item whose icon is switched.
     */
    static int CHAYNSCARD_TAPPID = 250359;

    public static void requestAirdentifyStatus() {
        new RequestAirdentifyStatusTask().execute();

    }

    private static class RequestAirdentifyStatusTask extends AsyncTask<String, Void,Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
         * background step visible to onPostExecute.
         */
        AirdentifyStatusResponse response;
        @Override
        protected Void doInBackground(String... strings) {

            InputStream inputStream = null;
            BufferedReader buffer = null;
            HttpURLConnection httpCon = null;
            try {

                String strMainUrl = SlitteApp.getAppContext().getString(R.string.accountservice_url_release);
                // The person id is appended to the query string without URL encoding.
                strMainUrl += "?PersonId=" + LoginManager.getInstance().getPersonID();
                URL url = new URL(strMainUrl);
                httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setDoInput(true);


                httpCon.setRequestMethod("GET");

                httpCon.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                httpCon.setRequestProperty("Cache-Control", "no-cache");
                httpCon.setRequestProperty("Accept", "*/*");
                httpCon.setRequestProperty("Connection", "Keep-Alive");

                // 2 * 60000 ms gives 120 seconds each for connecting and for reading.
                httpCon.setConnectTimeout(2 * 60000);
                httpCon.setReadTimeout(2 * 60000);

                // start http request
                httpCon.connect();

                // Any status other than 200 skips reading, so response stays null.
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpCon.getInputStream();

                    //do gzip
                    String contentEncoding = httpCon.getHeaderField("Content-Encoding");
                    // Only gzip is unwrapped; any other encoding is read as it arrives.
                    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
                        inputStream = new GZIPInputStream(inputStream);

                    // No charset is given, so the platform default charset decodes the bytes.
                    buffer = new BufferedReader(new InputStreamReader(inputStream));

                    String readLine = "";
                    StringBuilder text = new StringBuilder();
                    // readLine strips line breaks, so lines are joined with no separator; JSON
                    // still parses because it ignores whitespace between tokens.
                    while ((readLine = buffer.readLine()) != null) {
                        text.append(readLine);
                    }

                    if (text.length() > 0) {

                        // Parse failures are caught here, and response is assigned only after both
                        // the JSON and the model are built.
                        try {
                            JSONObject js = new JSONObject(text.toString());
                            response = new AirdentifyStatusResponse(js);

                        } catch (Throwable ie) {
                            ie.printStackTrace();
                        }
                    }
                }


            } catch (Exception ie) {
                ie.printStackTrace();

            } finally {

                // Each resource is closed in its own guard, so one failing close does not skip the
                // rest; disconnect runs last.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null response, from any network, status or parse failure, leaves the icon
            // unchanged.
            if(response != null) {
                if (response.getActive()) {
                    //Signal anzeigen

                    SlitteActivity.getInstance().changeBottomMenuItemIcon(CHAYNSCARD_TAPPID, "ts-chaynscard_signal");

                } else {
                    //kein Signal anzeigen

                    SlitteActivity.getInstance().changeBottomMenuItemIcon(CHAYNSCARD_TAPPID, "ts-chaynscard");

                }
            }
        }
    }
}
