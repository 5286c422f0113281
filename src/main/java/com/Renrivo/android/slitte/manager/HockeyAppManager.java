package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppManager
{
    public static void checkForUpdates(Activity activity)
    {
    }

    /**
     * <p>
     * Behaviour to check if the application has crashed on start. This way Hockeyapp gets the stack trace
     * and can record the issue.
     * </p>
     *
     * @param activity Activity to create the crash listener with.
     */
    public static void checkForCrashes(Activity activity)
    {
        boolean enableSending = Preferences.getPreference(SlitteApp.getAppContext(),
                "PREF_ENABLE_SENDING_CRASHREPORTS", false);

        if (enableSending)
        {
            final CrashManagerListener listener = new CrashManagerListener()
            {
                @Override
                public boolean shouldAutoUploadCrashes()
                {
                    return true;
                }
            };

            CrashManager.register(activity, SlitteApp.getHockeyAppID(), listener);
        }
    }
}
