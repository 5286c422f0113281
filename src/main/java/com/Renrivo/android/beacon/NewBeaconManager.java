/*
 * Turns a list of SlitteBeacon descriptions into AltBeacon monitoring regions and reports region
 * enter and exit events to one registered IBeaconListener. The constructor adds a parser layout
 * and creates a BackgroundPowerSaver. start() builds one Region per beacon and replaces any
 * earlier RegionBootstrap, which then calls didEnterRegion and didExitRegion. Each callback
 * rebuilds a SlitteBeacon from the region's identifiers and stamps it with the current time. For
 * the UUID in TOBIT_UUID it also derives split sub-numbers before passing the beacon on. Events
 * that arrive while no listener is registered are dropped.
 */
package com.Renrivo.android.beacon;

import android.content.Context;
import android.util.Log;

import com.Renrivo.android.beacon.models.SlitteBeacon;

import java.util.ArrayList;
import java.util.UUID;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class NewBeaconManager implements BootstrapNotifier {

    private final static String TAG = NewBeaconManager.class.getSimpleName();
    private Context context;
    private IBeaconListener listener;

    private BeaconManager beaconManager;
    private RegionBootstrap regionBootstrap;
    /**
     * Rebuilt on each start() call and handed to the RegionBootstrap as the set of regions to
     * monitor.
     */
    private ArrayList<Region> mRegions = new ArrayList<>();
    private static String TOBIT_UUID = "7a07e17a-a188-416e-b7a0-5a3606513e57";

    private BackgroundPowerSaver powerSaver;


    public NewBeaconManager(Context context) {
        this.context = context;
        beaconManager = BeaconManager.getInstanceForApplication(this.context);
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));

        powerSaver = new BackgroundPowerSaver(this.context);

    }

    public void registerListener(IBeaconListener listener) {
        this.listener = listener;
    }

    public void start(ArrayList<SlitteBeacon> beaconList) {
        // A null list leaves monitoring unchanged. An empty list, or one where every entry failed,
        // disables the current bootstrap.
        if (beaconList != null) {
            mRegions.clear();
            for (SlitteBeacon beacon : beaconList) {
                try {
                    // A random unique id keeps regions distinct even when two beacons share
                    // identifiers. A beacon whose UUID cannot be parsed throws here and is only
                    // logged, so the other beacons still get regions.
                    Region region = new Region(UUID.randomUUID().toString(), Identifier.parse(beacon.getUUID()),
                            Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor()));
                    mRegions.add(region);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (mRegions.size() > 0) {
                // Disables the previous bootstrap before creating the new one, so the old regions
                // are no longer monitored.
                stop();
                regionBootstrap = new RegionBootstrap(this, mRegions);
            } else {

                if (regionBootstrap != null) {
                    regionBootstrap.disable();
                }
            }
        }
    }

    public void stop() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
    }

    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.e(TAG, "didEnterRegion " + region.getId1() + " " + region.getId2() + " " + region.getId3());

        if (listener != null) {
            // toInt on id2 and id3 relies on every region built in start() setting all three
            // identifiers.
            SlitteBeacon slitteBeacon = new SlitteBeacon(region.getBluetoothAddress(), region.getId1().toString(), region.getId2().toInt(), region.getId3().toInt());

            slitteBeacon.setLastFound(System.currentTimeMillis());
            if (slitteBeacon.getUUID().equalsIgnoreCase(TOBIT_UUID)) {
                getTobitSubnumber(slitteBeacon);
            }
            listener.inRange(slitteBeacon);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.e(TAG, "didExitRegion " + region.getId1() + " " + region.getId2() + " " + region.getId3());

        if (listener != null) {
            SlitteBeacon slitteBeacon = new SlitteBeacon(region.getBluetoothAddress(), region.getId1().toString(), region.getId2().toInt(), region.getId3().toInt());

            slitteBeacon.setLastFound(System.currentTimeMillis());
            if (slitteBeacon.getUUID().equalsIgnoreCase(TOBIT_UUID)) {
                getTobitSubnumber(slitteBeacon);
            }
            listener.outRange(slitteBeacon);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    // Splits the combined major/minor values into the Tobit sub numbers
    private void getTobitSubnumber(SlitteBeacon beacon) {
        // When both values are zero, the sub-number fields are left untouched.
        if (beacon.getMinor() > 0 ||
                beacon.getMajor() > 0) {
            // The top four bits of minor are appended below major. For example, major 18 (0x12)
            // and minor 13398 (0x3456) give (13398>>12)|(18<<4) = 3|288 = 291 (0x123), and a minor
            // part of 0x456 = 1110.
            beacon.setTobitMajor((beacon.getMinor() >> 12) | (beacon.getMajor() << 4));
            beacon.setTobitMinor(beacon.getMinor() & 0x0fff);
        }
    }
}
