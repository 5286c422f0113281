// Stand-in for the AltBeacon library's BootstrapNotifier (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon.startup;

import android.content.Context;

import org.altbeacon.beacon.Region;

public interface BootstrapNotifier {

    int INSIDE = 1;
    int OUTSIDE = 0;

    Context getApplicationContext();

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
