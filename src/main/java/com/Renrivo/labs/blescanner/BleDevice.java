/*
 * Holds what is known about one BLE peripheral, built from a scan result, from a connected GATT,
 * or from the extras of a broadcast. BleClient's callback writes a device's fields into Intent
 * extras under the INTENT_EXTRA keys, and parse rebuilds a device from them on the receiving side.
 * The GATT handle and the characteristic chosen for writing are kept on the same object. Only the
 * scan-result constructor fills service data and the last-found time.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleDevice {

    private static String TAG = "BleDevice";

    /**
     * Extra keys shared by the broadcast sender in BleClient and by parse; changing one breaks the
     * pairing on the other side.
     */
    static String INTENT_EXTRA_BTDEVICE = "btDevice";
    static String INTENT_EXTRA_SERVICEUUID = "serviceuUuid";
    static String INTENT_EXTRA_RSSI = "rssi";
    static String INTENT_EXTRA_TXPOWER = "txPower";
    static String INTENT_EXTRA_NAME = "name";
    static String INTENT_EXTRA_ADDRESS = "address";

    private BluetoothDevice btDevice;
    private BluetoothGatt btGatt;
    private int rssi;
    private int txPowerLevel;
    private List<ParcelUuid> serviceUuids;
    private Map<ParcelUuid, byte[]> serviceData;
    /**
     * Wall-clock time in ms, set only when built from a scan result; the other constructors leave
     * it at 0.
     */
    private long lastFound;

    private BluetoothGattCharacteristic characteristicToWrite;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    BleDevice(ScanResult scanResult) {
        btDevice = scanResult.getDevice();
        rssi = scanResult.getRssi();
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord != null) {
            txPowerLevel = scanRecord.getTxPowerLevel();
            // Service UUIDs fall back to an empty list, so getServiceUuids is non-null for scan
            // results even without a scan record; serviceData may stay null.
            serviceUuids = scanRecord.getServiceUuids() != null ? scanRecord.getServiceUuids() : new ArrayList<ParcelUuid>();
            serviceData = scanRecord.getServiceData();
        } else {
            serviceUuids = new ArrayList<>();
        }

        lastFound = System.currentTimeMillis();
    }

    /**
     * A serviceUuidString that cannot be parsed is logged and leaves the service UUID list empty.
     */
    BleDevice(BluetoothDevice btDevice, String serviceUuidString, int rssi, int txPowerLevel, String name, String address) {
        this.btDevice = btDevice;

        serviceUuids = new ArrayList<>();
        try {
            ParcelUuid serviceUuid = ParcelUuid.fromString(serviceUuidString);
            serviceUuids.add(serviceUuid);
        } catch (Exception e) {
            Log.e(TAG, "BleDevice, serviceUuid error: " + e.getMessage());
        }

        this.rssi = rssi;
        this.txPowerLevel = txPowerLevel;
    }

    public static BleDevice parse(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                // BleClient sends six extras only when the device has a service UUID; without one
                // the bundle holds five and parse returns null.
                if (bundle.size() < 6) return null;

                BluetoothDevice bleDevice = null;
                String serviceUuid = null;
                // These defaults are overwritten below; Bundle.getInt returns 0 for a missing key,
                // not -1.
                int rssi = -1;
                int txPowerLevel = -1;
                String name = null;
                String address = null;

                if (bundle != null) {
                    bleDevice = bundle.getParcelable(BleDevice.INTENT_EXTRA_BTDEVICE);
                    serviceUuid = bundle.getString(BleDevice.INTENT_EXTRA_SERVICEUUID);
                    rssi = bundle.getInt(BleDevice.INTENT_EXTRA_RSSI);
                    txPowerLevel = bundle.getInt(BleDevice.INTENT_EXTRA_TXPOWER);
                    name = bundle.getString(BleDevice.INTENT_EXTRA_NAME);
                    address = bundle.getString(BleDevice.INTENT_EXTRA_ADDRESS);
                }

                return new BleDevice(bleDevice, serviceUuid, rssi, txPowerLevel, name, address);
            } catch (Exception e) {
                Log.e(TAG, "parse, error: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Service UUIDs come from the GATT's discovered services rather than from advertising, and
     * rssi and tx power stay 0; with a null gatt, btDevice and serviceUuids stay null, which
     * hasServiceUuid tolerates.
     */
    BleDevice(BluetoothGatt btGatt) {
        this.btGatt = btGatt;

        if (btGatt != null) {
            btDevice = btGatt.getDevice();

            serviceUuids = parseServiceUuids(btGatt);
        }
    }

    /**
     * Converts each service's UUID to a ParcelUuid by a string round trip; a service whose UUID
     * fails to convert is logged and skipped.
     */
    private List<ParcelUuid> parseServiceUuids(BluetoothGatt gatt) {
        List<ParcelUuid> list = new ArrayList<>();

        List<BluetoothGattService> serviceList = gatt.getServices();
        for (BluetoothGattService service : serviceList) {
            try {
                ParcelUuid uuid = ParcelUuid.fromString(service.getUuid().toString());
                list.add(uuid);
            } catch (Exception e) {
                Log.e(TAG, "parseServiceUuids, error: " + e.getMessage());
            }
        }

        return list;
    }

    public String getAddress() {
        return btDevice.getAddress();
    }

    public String getName() {
        return btDevice.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    long getLastFound() {
        return lastFound;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "address='" + btDevice.getAddress() + '\'' +
                ", name='" + btDevice.getName() + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    /**
     * Compares lower-cased strings, so the same UUID written in upper or lower case counts as a
     * match; a null uuid or a null list gives false.
     */
    public boolean hasServiceUuid(ParcelUuid uuid) {
        if (uuid == null) return false;

        if (serviceUuids != null) {
            for (ParcelUuid parcelUuid : serviceUuids) {
                if (parcelUuid.getUuid().toString().toLowerCase().equals(uuid.toString().toLowerCase())) return true;
            }
        }

        return false;
    }

    BluetoothGatt getBtGatt() {
        return btGatt;
    }

    BluetoothDevice getDevice() {
        return btDevice;
    }

    void setCharacteristicToWrite(BluetoothGattCharacteristic characteristic) {
        this.characteristicToWrite = characteristic;
    }

    BluetoothGattCharacteristic getCharacteristicToWrite() {
        return characteristicToWrite;
    }
}
