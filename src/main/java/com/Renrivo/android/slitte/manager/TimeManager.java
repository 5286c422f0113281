/*
 * Gives the current UTC time in seconds, corrected by an offset stored from an NTP query. The
 * constructor points the shared NTPManager at the host and port of the configured server URL. Each
 * getUTCTime call starts a background query, and when the answer comes from the server the new
 * offset is saved. The value returned uses the offset already stored, so a fresh offset takes
 * effect only on a later call.
 */
package com.Renrivo.android.slitte.manager;

import android.net.Uri;

import com.Renrivo.android.NTPLibrary.NTPManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * Singleton Class
 * <p>
 * Loads time from ntp server and stores it
 */
public class TimeManager {

    private static final String NTP_HOST = "clock-host.example";

    private static final int NTP_PORT = 123;

    private static TimeManager INSTANCE = null;

    private TimeManager() {
        Uri server = Uri.parse(SlitteApp.getAppContext().getString(R.string.server_url));
        NTPManager.getInstance().setHost(server.getHost());
        // Uri.getPort returns -1 when the server URL has no explicit port.
        NTPManager.getInstance().setPort(server.getPort());
    }

    public static TimeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TimeManager();
        }
        return INSTANCE;
    }

    public long getUTCTime() {
        Logger.enter();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (NTPManager.getInstance().getTime() == NTPManager.NTPSTATE.SERVER) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", NTPManager.getInstance().getModel().getDiff());
                }
            }
        });
        // Seconds since the epoch plus the saved offset, or plus 0 when none is saved yet; for
        // example 1000000 with an offset of 5 gives 1000005.
        return (System.currentTimeMillis() / 1000) + Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", 0L);
    }

}
