// Stand-in for the AltBeacon library's RegionBootstrap (org.altbeacon:android-beacon-library, not served).
package org.altbeacon.beacon.startup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for BLE advertisements, parses them with the BeaconManager's parsers and tells the notifier
 * when a region's first beacon is seen and when none was seen for {@link #EXIT_PERIOD_MS}.
 */
public class RegionBootstrap {

    public static final long EXIT_PERIOD_MS = 10000;

    private final BootstrapNotifier notifier;
    private final List<Region> regions;
    private final BeaconManager beaconManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Region, Runnable> exitTimers = new HashMap<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            SparseArray<byte[]> data = record != null ? record.getManufacturerSpecificData() : null;
            for (int i = 0; data != null && i < data.size(); i++) {
                byte[] bytes = new byte[data.valueAt(i).length + 2];
                bytes[0] = (byte) data.keyAt(i);
                bytes[1] = (byte) (data.keyAt(i) >> 8);
                System.arraycopy(data.valueAt(i), 0, bytes, 2, data.valueAt(i).length);
                for (BeaconParser parser : beaconManager.getBeaconParsers()) {
                    List<Identifier> identifiers = parser.parse(bytes);
                    if (identifiers != null) {
                        onBeacon(identifiers);
                        break;
                    }
                }
            }
        }
    };

    public RegionBootstrap(BootstrapNotifier notifier, List<Region> regions) {
        this.notifier = notifier;
        this.regions = new ArrayList<>(regions);
        beaconManager = BeaconManager.getInstanceForApplication(notifier.getApplicationContext());
        enable();
    }

    public void enable() {
        BluetoothManager manager = (BluetoothManager) notifier.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(beaconManager.getScanMode()).build(), scanCallback);
            beaconManager.getBootstraps().add(this);
        }
    }

    public void disable() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
        beaconManager.getBootstraps().remove(this);
    }

    private void onBeacon(List<Identifier> identifiers) {
        for (final Region region : regions) {
            if (!region.matchesIdentifiers(identifiers)) {
                continue;
            }
            Runnable exit = exitTimers.get(region);
            if (exit == null) {
                exit = new Runnable() {
                    @Override
                    public void run() {
                        exitTimers.remove(region);
                        notifier.didExitRegion(region);
                        notifier.didDetermineStateForRegion(BootstrapNotifier.OUTSIDE, region);
                    }
                };
                exitTimers.put(region, exit);
                notifier.didEnterRegion(region);
                notifier.didDetermineStateForRegion(BootstrapNotifier.INSIDE, region);
            }
            handler.removeCallbacks(exit);
            handler.postDelayed(exit, EXIT_PERIOD_MS);
        }
    }
}
