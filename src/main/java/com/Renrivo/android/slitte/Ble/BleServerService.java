package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;

/**
 * BLE server of the bridge: runs the GATT server and advertising while bound, reports its state
 * and connected devices, and sends the Wi-Fi scan and connect commands to the connected client.
 * The client's answers reach the callbacks through SlitteActivity (see BLEServer).
 */
public class BleServerService extends Service {

    public class LocalBinder extends Binder {
        public BleServerService getService() {
            return BleServerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BLEServer bleServer;
    private BLEAdvertiser bleAdvertiser;
    private boolean advertising;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize(Context context, Callback<Object> callback) {
        bleServer = new BLEServer();
        if (!bleServer.initialize()) {
            return false;
        }
        bleAdvertiser = new BLEAdvertiser();
        advertising = bleAdvertiser.startAdvertising();
        sendConnectedDevices(callback);
        return true;
    }

    public void sendConnectedDevices(Callback<Object> callback) {
        BleServerResponse response = new BleServerResponse();
        response.setBleStatus((advertising ? BleServerCall.BleServerStatus.ADVERTISING : BleServerCall.BleServerStatus.STARTED).getValue());
        for (BluetoothDevice device : ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            response.getDevices().add(new BleDevice(device.getName(), device.getAddress()));
        }
        if (callback != null) {
            callback.callback(response);
        }
    }

    public void startWifiScan(String devicePublicKey, Callback<Object> callback) {
        SlitteActivity.getInstance().scanWifiCallback = callback;
        bleServer.bleWifiScan(callback);
    }

    public void bleConnectWifi(String devicePublicKey, String ssid, int mode, String encryption, String password, String hidden, Callback<Object> callback) {
        SlitteActivity.getInstance().connectWifiBleCallback = callback;
        bleServer.bleConnectWifi(ssid, mode, null, null, null, null);
    }

    @Override
    public void onDestroy() {
        if (bleAdvertiser != null) {
            bleAdvertiser.stopAdvertising();
        }
        if (bleServer != null) {
            bleServer.stopGattServer();
        }
        super.onDestroy();
    }
}
