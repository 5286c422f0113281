package com.Renrivo.labs.blescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.ParcelUuid;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final ParcelUuid SERVICE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid READ_CHAR = ParcelUuid.fromString("00002a38-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid WRITE_CHAR = ParcelUuid.fromString("00002a39-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice btDevice = adapter.getRemoteDevice(ADDRESS);
    private final BleScanSettings settings = new BleScanSettings.Builder()
            .setScanFilter(new BleScanFilter.Builder().setServiceUuid(SERVICE)
                    .setReadCharacterUuidList(Collections.singletonList(READ_CHAR)).build())
            .setScanningPeriodMs(10).setScanningPauseMsBetweenPeriods(10).build();
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        BleService.setContext(app);
        service = Robolectric.buildService(BleService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        BleService.destroyService();
    }

    /** startScan as the library user calls it; the test plays the system that hands the start intent to the service */
    private void startScan() {
        BleService.startScan(settings);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) started = next;
        service.get().onStartCommand(started, 0, 1);
        await(() -> !broadcasts(BleIntentType.SCAN_STARTED).isEmpty(), true);
    }

    private List<Intent> broadcasts(BleIntentType type) {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (type.getIntentName().equals(intent.getAction())) list.add(intent);
        }
        return list;
    }

    private static void await(BooleanSupplier condition, boolean idleMainLooper) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timeout", System.currentTimeMillis() < end);
            if (idleMainLooper) shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
        }
    }

    @Test
    public void periodicScanBroadcastsEachDeviceOncePerPeriod() {
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{3, 0x03, 0x0D, 0x18, 2, 0x0A, -7});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(btDevice, record, -60, 1));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(btDevice, record, -61, 2));

        startScan();
        assertEquals(1, broadcasts(BleIntentType.DEVICE_FOUND).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, broadcasts(BleIntentType.SCAN_PERIOD).size());
        assertEquals(2, broadcasts(BleIntentType.DEVICE_FOUND).size());

        BleDevice found = BleDevice.parse(broadcasts(BleIntentType.DEVICE_FOUND).get(0));
        assertEquals(ADDRESS, found.getAddress());
        assertEquals(Collections.singletonList(SERVICE), found.getServiceUuids());
        assertEquals(-7, found.getTxPowerLevel());
    }

    @Test
    public void connectWritesThroughTheQueueAndDisconnects() {
        startScan();
        final List<String> events = new CopyOnWriteArrayList<>();
        BleConnectionCallback callback = new BleConnectionCallback() {
            public void onConnected(BleDevice device) { events.add("connected " + device.getAddress()); }
            public void onCharacteristicRead(BleDevice device, ParcelUuid uuid, byte[] value) { events.add("read " + uuid + " " + new String(value)); }
            public void onDisconnected(BleDevice device) { events.add("disconnected " + device.getAddress()); }
            public void onBleError(BleErrorType type, BleErrorInfo info, Exception e) { events.add("error " + info); }
        };
        BleDevice device = new BleDevice(btDevice, SERVICE.toString(), -60, 0, null, ADDRESS);
        BleService.connect(device, callback);

        BluetoothGatt gatt = shadowOf(btDevice).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ_CHAR.getUuid(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        read.setValue("42");
        gattService.addCharacteristic(read);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR.getUuid(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(ADDRESS);
        assertEquals(Arrays.asList("read " + READ_CHAR + " 42", "connected " + ADDRESS), events);

        final List<BleSendResultType> results = new CopyOnWriteArrayList<>();
        for (int i = 1; i <= 4; i++) {
            BleService.sendData(device, WRITE_CHAR, "cmd" + i, results::add);
        }
        await(() -> results.contains(BleSendResultType.COMMAND_QUEUE_TOO_BIG), false);
        await(() -> results.size() == 4, true);
        assertEquals(3, Collections.frequency(results, BleSendResultType.SUCCESS));
        assertTrue(new String(shadowOf(gatt).getLatestWrittenBytes()).startsWith("cmd"));

        BleService.disconnect(callback);
        assertEquals("disconnected " + ADDRESS, events.get(2));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void serviceDisconnectedByTheSystemIsReportedAsAFailedStart() {
        startScan();
        int failed = broadcasts(BleIntentType.SERVICE_STARTED_FAILED).size();
        ((ServiceConnection) ReflectionHelpers.getStaticField(BleService.class, "mConnection")).onServiceDisconnected(new ComponentName(app, BleService.class));
        assertEquals(failed + 1, broadcasts(BleIntentType.SERVICE_STARTED_FAILED).size());
    }

    @Test
    public void serviceStateReportsStartedWithTheSettingsInUseUntilStopped() {
        final List<Object> state = new ArrayList<>();
        GetServiceStateCallback callback = new GetServiceStateCallback() {
            public void onGetServiceState(ServiceState serviceState, BleScanSettings bleScanSettings) {
                state.add(serviceState);
                state.add(bleScanSettings);
            }
            public void onBindError(Exception e) { state.add(e); }
        };
        startScan();
        BleService.getServiceState(callback);
        assertEquals(ServiceState.STARTED, state.get(0));
        assertSame(settings, state.get(1));

        BleService.stopScan();
        BleService.getServiceState(callback);
        assertEquals(ServiceState.CREATED, state.get(2));
        assertEquals(1, broadcasts(BleIntentType.SCAN_STOPPED).size());

        BleService.destroyService();
        service.get().onDestroy();
        assertEquals(1, broadcasts(BleIntentType.SERVICE_STOPPED).size());
    }
}
