// Stand-in for the AltBeacon library's BackgroundPowerSaver (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.altbeacon.beacon.BeaconManager;

/** Puts the BeaconManager into background (low power) mode while no activity of the app is resumed. */
public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {

    private final BeaconManager beaconManager;
    private int resumedActivities;

    public BackgroundPowerSaver(Context context) {
        beaconManager = BeaconManager.getInstanceForApplication(context);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedActivities++ == 0) {
            beaconManager.setBackgroundMode(false);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (--resumedActivities == 0) {
            beaconManager.setBackgroundMode(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
