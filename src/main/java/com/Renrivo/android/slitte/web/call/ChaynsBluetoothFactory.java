/*
 * Bridges bluetooth and BLE requests from the web view to BluetoothManager, PermissionManager, the
 * SlitteActivity singleton and the web view itself. Many methods first register a callback on the
 * web view under a ChaynsWebViewCallback key and then start the operation, so results delivered
 * through the web view reach the caller. Device objects from the bluetooth layer are copied into
 * BluetoothDevice data before being passed on. Scanning, the BLE server and BLE device scans run
 * only after the location permission check; on denial a fixed value is returned instead.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.bluetooth.events.ConnectedDeviceCallback;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsBluetoothFactory implements BluetoothFactory {

    public static int BLE_QR_SCAN = 44817;
    private IChaynsWebView webView;
    private String TAG = "ChaynsBluetoothFactory";

    /**
     * Holds the callback of the most recent pair, unpair or unpairAll request; each of them
     * overwrites it before handing it to BluetoothManager.
     */
    private Callback<Boolean> pairCallback;

    public ChaynsBluetoothFactory(IChaynsWebView webView) {
        this.webView = webView;
    }


    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothManager.getInstance().isBluetoothEnabled();
    }

    @Override
    public void connectBluetoothDevice(String token, String token2, String token3, final Callback<Object> callback) {

            // The caller's callback is both wrapped for the web view's BLUETOOTH_CONNECT slot and
            // handed directly to connect, so results can reach it by either path.
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Object>() {
                @Override
                public void callback(Object object) {
                    callback.callback(object);
                }
            });
            BluetoothManager.getInstance().connect(token, token2, token3, callback);


    }

    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> callback) {
        BluetoothManager.getInstance().disconnectFromDevice(callback);
    }

    @Override
    public void stopBleWifiScan() {
        // Clears the activity's scanWifiCallback, so wifi scan results no longer reach the caller;
        // no other scan state is changed here.
        SlitteActivity.getInstance().scanWifiCallback = null;
    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
        BluetoothManager.getInstance().getConnectedDevice(toBluetoothDevice(callback));
    }

    /**
     * Adapter shared by getConnectedBluetoothDevice and startBluetoothConnectionListener. Each
     * result is cast to Device, so it must be one, and its name, MAC address, UUIDs, type, paired
     * and connected flags are copied into a BluetoothDevice.
     */
    private ConnectedDeviceCallback<Object> toBluetoothDevice(final Callback<Object> callback) {
        return new ConnectedDeviceCallback<Object>() {
            @Override
            public void callback(Object object) {
                Device device = (Device) object;
                callback.callback(new BluetoothDevice(device.getName(), device.getMacAddress(), device.getUUIDS(), device.getType(), device.isPaired(), device.isConnected()));
            }
        };
    }

    @Override
    public void scanForBluetoothDevices(final Callback<Object> callback) {

        // The permission check answers asynchronously. On grant, the BLUETOOTH callback is
        // registered before the scan is enabled, so no reported device is missed. On denial no
        // scan starts and the caller receives Boolean true.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                if (aBoolean) {
                    webView.setCallback(ChaynsWebViewCallback.BLUETOOTH, new IValueCallback<Object>() {
                        @Override
                        public void callback(Object object) {
                            // Found devices are converted to BluetoothDevice; any other object is
                            // passed through unchanged.
                            if (object instanceof Device) {
                                Device slitteBluetooth = (Device) object;

                                callback.callback(new BluetoothDevice(slitteBluetooth.getName(), slitteBluetooth.getMacAddress(), slitteBluetooth.getUUIDS(), slitteBluetooth.getType(), slitteBluetooth.isPaired(), slitteBluetooth.isConnected()));
                            } else {
                                callback.callback(object);
                            }

                        }
                    });
                    webView.enableBluetoothScan(true);

                } else {
                    callback.callback(true);
                }
            }
        });
    }

    @Override
    public void startBluetoothConnectionListener(boolean registerDevice, Callback<Object> callback) {
        // registerDevice is forwarded as is, and every connection event goes through the same
        // Device conversion.
        BluetoothManager.getInstance().registerConnectionListener(registerDevice, toBluetoothDevice(callback));
    }

    @Override
    public void pairBluetoothDevice(String token, final Callback<Boolean> callback) {
        // The result can come back through the BLUETOOTH_CONNECT callback on the web view or
        // through pairCallback, which BluetoothManager receives; both reach the same caller
        // callback.
        this.pairCallback = callback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                callback.callback(aBoolean);
            }
        });
        BluetoothManager.getInstance().pair(token, pairCallback);
    }

    @Override
    public void unpairAllBluetoothDevices(final Callback<Boolean> callback) {
        this.pairCallback = callback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                callback.callback(aBoolean);
            }
        });
        BluetoothManager.getInstance().unpairAll(pairCallback);
    }

    @Override
    public void unpairBluetoothDevice(String token,final Callback<Boolean> callback) {
        this.pairCallback = callback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                callback.callback(aBoolean);
            }
        });
        BluetoothManager.getInstance().unpair(token, pairCallback);
    }

    @Override
    public void stopBluetoothScan() {
        // Turns off the web view scan that scanForBluetoothDevices enabled.
        webView.enableBluetoothScan(false);
    }

    @Override
    public void writeToBluetoothDevice(String data, final Callback<Object> callback) {
        // write takes no callback, so the result reaches the caller only through the
        // BLUETOOTH_WRITE slot on the web view.
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE, new IValueCallback<Object>() {
            @Override
            public void callback(Object object) {
                callback.callback(object);
            }
        });
        BluetoothManager.getInstance().write(data);
    }

    @Override
    public void enabledBluetooth(final Callback<Boolean> callback) {
            // The outcome of the enable request reaches the caller only through the
            // BLUETOOTH_ENABLED callback on the web view.
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED, new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean value) {
                    callback.callback(value);
                }

            });
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
    }

    @Override
    public void bleScanDevices(final boolean enabled, final String setupKey, final Callback<Integer> callback) {

        // Bluetooth is asked to turn on without waiting for the result, then the location
        // permission is checked. On denial the caller gets the NO_LOCATION_PERMISSION status
        // value, and the BLE server is not started.
        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
        }
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                if (aBoolean) {
                    SlitteActivity.getInstance().startBleServer(enabled, setupKey, callback);
                } else {
                    callback.callback(Ble.BleStatus.NO_LOCATION_PERMISSION.getValue());
                }
            }
        });
    }

    @Override
    public void bleWifiScan(String filter, Callback<Object> callback) {
        SlitteActivity.getInstance().bleWifiScan(filter, callback);
    }

    @Override
    public boolean bleIdentifierAdvertised(Boolean withWake) {
        // Returns the stored flag, which defaults to true when it was never set.
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);
    }

    @Override
    public void bleConnectWifi(String s, String s2, int i, String s3, String s4, String s5, Callback<Object> callback) {
        SlitteActivity.getInstance().bleConnectWifi(s, s2, i, s3, s4, s5, callback);
    }

    @Override
    public void bleServer(final boolean enabled, final Callback<Object> callback) {

        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
        }

        // Same order as bleScanDevices: enable bluetooth, then check the permission. On denial the
        // caller gets a BleServerResponse with the STOPPED status instead of starting the server.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                if (aBoolean) {
                    SlitteActivity.getInstance().bleServer(enabled, callback);
                } else {
                    BleServerResponse bleServerResponse = new BleServerResponse();
                    bleServerResponse.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
                    callback.callback(bleServerResponse);
                }
            }
        });
    }

    @Override
    public void startBlePersonSearch(final boolean enable, final Integer filter, final Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback) {

        // Posted to the UI thread, so when called from another thread the search starts later, not
        // before this method returns. The web view method takes its arguments in the order enable,
        // callback, filter.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        webView.startBlePersonSearch(enable,callback,filter); }
        });

    }
}
