package com.Renrivo.android.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.Renrivo.android.beacon.models.SlitteBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewBeaconManagerTest {

    private static final String TOBIT_UUID = "7a07e17a-a188-416e-b7a0-5a3606513e57";

    @Test
    public void reportsAMonitoredTobitBeaconInAndOutOfRangeWithItsSubnumbers() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        final List<SlitteBeacon> inRange = new ArrayList<>();
        final List<SlitteBeacon> outRange = new ArrayList<>();
        NewBeaconManager manager = new NewBeaconManager(app);
        manager.registerListener(new IBeaconListener() {
            @Override
            public void inRange(SlitteBeacon beacon) {
                inRange.add(beacon);
            }

            @Override
            public void outRange(SlitteBeacon beacon) {
                outRange.add(beacon);
            }
        });
        // iBeacon advertisement: flags, then manufacturer data 4c00 0215 <uuid> <major 0012> <minor 3456> <power>
        byte[] advertisement = new BigInteger("0201061aff4c000215" + TOBIT_UUID.replace("-", "") + "00123456c5", 16).toByteArray();
        ScanRecord record = org.robolectric.util.ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, advertisement));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0)); // delivered once a scan starts
        manager.start(new ArrayList<>(Arrays.asList(new SlitteBeacon(null, TOBIT_UUID, 0x0012, 0x3456),
                new SlitteBeacon(null, TOBIT_UUID, 0x0012, 0x3457))));

        assertEquals(1, inRange.size());
        SlitteBeacon beacon = inRange.get(0);
        assertTrue(beacon.getUUID().equalsIgnoreCase(TOBIT_UUID));
        assertEquals(0x3456, beacon.getMinor());
        assertEquals((0x3456 >> 12) | (0x12 << 4), beacon.getTobitMajor());
        assertEquals(0x456, beacon.getTobitMinor());
        assertTrue(outRange.isEmpty());

        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(1, outRange.size());
        assertEquals(0x3456, outRange.get(0).getMinor());
    }
}
