package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

/**
 * BLE person finder: advertises the logged-in person's id so that person searches nearby find
 * it, and runs such a search (Airdentify), reporting each person found with its signal strength.
 */
public class BlePersonFinderManager {

    private static final ParcelUuid PERSON_FINDER_UUID = ParcelUuid.fromString("7a3e7a72-5bdb-405c-bc19-000000000378");

    private static BlePersonFinderManager INSTANCE;

    private boolean advertising;
    private ScanCallback scanCallback;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            advertising = false;
        }
    };

    /** The context may be null: the manager works on the adapter only. */
    public static BlePersonFinderManager get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BlePersonFinderManager();
        }
        return INSTANCE;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public void startBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String personId = LoginManager.getInstance().getPersonID();
        if (advertising || personId == null || adapter == null || adapter.getBluetoothLeAdvertiser() == null) {
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setConnectable(false).setTimeout(0).build();
        AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(false)
                .addServiceData(PERSON_FINDER_UUID, personId.getBytes(Charset.forName("UTF-8"))).build();
        advertising = true;
        adapter.getBluetoothLeAdvertiser().startAdvertising(settings, data, advertiseCallback);
    }

    public void stopBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        advertising = false;
    }

    /**
     * Searches for advertising persons while enabled; persons weaker than minRssi (if given) are
     * left out.
     */
    public void searchPersons(boolean enabled, final Integer minRssi, final Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        if (!enabled) {
            return;
        }
        if (scanner == null) {
            callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(true, false, "Bluetooth is disabled"));
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                byte[] personId = result.getScanRecord() != null ? result.getScanRecord().getServiceData(PERSON_FINDER_UUID) : null;
                if (personId != null && (minRssi == null || result.getRssi() >= minRssi)) {
                    ArrayList<FindBleAirdentifyCall.AirdentifyDevice> devices = new ArrayList<>();
                    devices.add(new FindBleAirdentifyCall.AirdentifyDevice(new String(personId, Charset.forName("UTF-8")), 1, result.getRssi(), 0));
                    callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(devices));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(false, true, "Scan failed: " + errorCode));
            }
        };
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceData(PERSON_FINDER_UUID, new byte[0], new byte[0]).build()),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }
}
