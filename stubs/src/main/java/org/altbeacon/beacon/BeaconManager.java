// Stand-in for the AltBeacon library's BeaconManager (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.altbeacon.beacon.startup.RegionBootstrap;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new ArrayList<>();
    private final List<RegionBootstrap> bootstraps = new ArrayList<>();
    private boolean backgroundMode;

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    /** Background mode scans in low power; running scans restart with the new mode. */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        for (RegionBootstrap bootstrap : new ArrayList<>(bootstraps)) {
            bootstrap.disable();
            bootstrap.enable();
        }
    }

    public int getScanMode() {
        return backgroundMode ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY;
    }

    public List<RegionBootstrap> getBootstraps() {
        return bootstraps;
    }
}
