/*
 * Contract for classic and BLE Bluetooth work: enabling the adapter, pairing, connecting, writing,
 * scanning, running a server and Wi-Fi setup over BLE. Most operations report back through a
 * Callback rather than a return value. The few exceptions are isBluetoothEnabled and
 * bleIdentifierAdvertised, which return directly, and the stop and scan-stop methods, which return
 * nothing.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface BluetoothFactory {
    public void enabledBluetooth(Callback<Boolean> callback);

    public boolean isBluetoothEnabled();

    public void connectBluetoothDevice(String address, String pin, String deviceSelector, Callback<Object> etCallback);

    public void disconnectBluetoothDevice(Callback<Boolean> disconnectCallback);

    public void unpairAllBluetoothDevices(Callback<Boolean> bluetoothUnpair);

    public void unpairBluetoothDevice(String address, Callback<Boolean> btUn);

    public void pairBluetoothDevice(String bt, Callback<Boolean> btP);

    /**
     * Results come through the Object-typed callback, so callers must cast to whatever type the
     * implementation delivers.
     */
    public void scanForBluetoothDevices(Callback<Object> bluetoothScan);

    /**
     * Paired with scanForBluetoothDevices and takes no callback, so ending a scan gives no
     * confirmation.
     */
    public void stopBluetoothScan();

    public void getConnectedBluetoothDevice(Callback<Object> callback);

    public void writeToBluetoothDevice(String data, Callback<Object> callback);

    public void bleScanDevices(boolean acceptAll, String filter, Callback<Integer> callback);

    public void startBluetoothConnectionListener(boolean accept, Callback<Object> cb);

    public void bleServer(boolean start, Callback<Object> cb);

    /**
     * Takes the port as a String and the encryption setting as an int code. Neither is validated
     * by this interface.
     */
    public void bleConnectWifi(String ssid, String key, int enc, String host, String port, String caption, Callback<Object> cb);

    public void bleWifiScan(String onlyAid, Callback<Object> cb);

    /**
     * Counterpart of bleWifiScan, likewise without a callback.
     */
    public void stopBleWifiScan();

    public void startBlePersonSearch(boolean isStart, Integer callbackType, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> cb);

    /**
     * Takes a boxed Boolean, so an implementation must decide how to handle a null argument.
     */
    public boolean bleIdentifierAdvertised(Boolean b);

}
