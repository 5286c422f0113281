package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void networkTimeFromTheStandInServerCorrectsTheLocalClock() throws Exception {
        server = StandInSite.start();
        server.data().addProperty("clockOffsetSeconds", 3600);
        TimeManager.getInstance().getUTCTime();
        for (int i = 0; i < 50 && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", 0L) == 0L; i++) {
            Thread.sleep(100);
        }
        assertEquals(3600, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", 0L), 2);
        assertEquals(System.currentTimeMillis() / 1000 + 3600, TimeManager.getInstance().getUTCTime(), 2);
    }
}
