/*
 * Sets up a lazily created singleton that starts the logging SDK and configures its tracker, but
 * only when the logging setting or the internal-logging preference is on. The configuration uses a
 * location id from resources, count-based flushing, the site id as identifier and the test-server
 * flag. log, forceSend, save and setPersonId pass through to that tracker and do nothing while it
 * is null. The tracker is null when logging is off or when startup failed. clearInstance drops the
 * singleton, so the next getINSTANCE call runs startup again with the current settings.
 */
package com.Renrivo.android.slitte.manager;

import android.util.Log;

import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.Configuration;
import com.Renrivo.android.log.sdk.TobitLogger;
import com.Renrivo.android.log.sdk.Tracker;
import com.Renrivo.android.log.sdk.exceptions.EmptyMetaDataException;
import com.Renrivo.android.log.sdk.exceptions.NotInitializedException;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class LoggingManager
{
    private static LoggingManager INSTANCE;
    private final String          TAG = LoggingManager.class.getName();
    private Tracker               tracker;

    private LoggingManager()
    {
        initTobitLogger();
    }

    /**
     * The instance, and with it the logger startup, is created on the first call and again on the
     * first call after clearInstance.
     */
    public static LoggingManager getINSTANCE()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new LoggingManager();
        }
        return INSTANCE;
    }

    private void initTobitLogger()
    {
        // Logging to service
        if (SettingsManager.getINSTANCE().getLogging().isEnabled()
                || Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_LOGGING", false))
        {
            // Each step catches its own exception, so a failed initialize still lets getTracker
            // run; if that fails too, tracker stays null.
            try
            {
                TobitLogger.initialize(SlitteApp.getAppContext());
            }
            catch (EmptyMetaDataException emde)
            {
                emde.printStackTrace();
            }

            try
            {
                tracker = TobitLogger.getTracker();
            }
            catch (NotInitializedException nie)
            {
                nie.printStackTrace();
            }

            if (tracker != null)
            {
                // The sending level comes from settings only for internal logging; otherwise the
                // tracker keeps its own level.
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_LOGGING", false))
                {
                    tracker.getConfiguration().setSendingLevel(SettingsManager.getINSTANCE().getLogging().getLevel());
                }

                int _locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);

                if (tracker.getConfiguration() != null)
                {
                    tracker.getConfiguration().setLocationId(Integer.toString(_locationId));
                    tracker.getConfiguration().setFlushMode(Configuration.FLUSH_MODE_COUNT);
                    tracker.getConfiguration().setDebugMode(false);

                    tracker.getConfiguration().setIdentifier(SlitteApp.getSiteID());
                    tracker.getConfiguration().setTestServer(Preferences.getPreference(SlitteApp.getAppContext(),
                            "PREF_DEBUG_TEST_SERVICE", false));
                }
                else
                {
                    Log.e(TAG, "racker.getConfiguration() not available");
                }
            }
        }
    }

    /**
     * The current object keeps its tracker; only later getINSTANCE calls build a new one.
     */
    public void clearInstance()
    {
        INSTANCE = null;
    }

    public void log(BaseBuilder baseBuilder)
    {
        if (tracker != null && baseBuilder != null)
        {
            tracker.send(baseBuilder);
        }
    }

    public void forceSend()
    {
        if (tracker != null)
        {
            tracker.forceSend();
        }
    }

    public void save()
    {
        if (tracker != null)
        {
            tracker.save(SlitteApp.getAppContext());
        }
    }

    public void setPersonId(String personId)
    {
        if (tracker != null)
        {
            tracker.getConfiguration().setPersonId(personId);
        }
    }
}
