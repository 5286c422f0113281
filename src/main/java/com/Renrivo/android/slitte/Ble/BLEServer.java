/*
 * Runs a GATT server through which the app exchanges JSON commands and results with a remote
 * client. initialize opens the server with one primary service and a read/write characteristic
 * that carries a descriptor. When a client writes that descriptor, the characteristic and device
 * are stored on the SlitteActivity singleton and the link is marked connected. sendCommand splits
 * JSON strings into prefixed packets of up to 19 characters and sends them as notifications to
 * that device; scanWifi, connectToWifi and stopGattServer all use it. Incoming characteristic
 * writes are parsed as BleResult and routed to the wifi callbacks held by SlitteActivity, while
 * scanBleCallback receives link status changes.
 */
package com.Renrivo.android.slitte.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleCommand;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.UUID;

public class BLEServer {

    public int BleStatus_2;
    BluetoothGattService service;
    private static final String TAG = BLEServer.class.getSimpleName();
    /**
     * Packet prefixes used by sendCommand: "1" marks a command that fits in one packet, "0" the
     * first of several, "2" a middle one and "3" the last.
     */
    private static final String PREFIX_START_PCK = "0";
    private static final String PREFIX_FOLLOWING_PCK = "2";
    private static final String PREFIX_END_PCK = "3";
    private static final String PREFIX_START_END_PCK = "1";
    /**
     * Slice length in bytes. Middle and end packets add a one-character prefix on top, so
     * they carry up to 20.
     */
    private static final int PACKET_SIZE = 19;
    private BluetoothManager mBluetoothManager;

    private boolean bleConnected;

    /**
     * The result arrives later through SlitteActivity.scanWifiCallback, when the client writes a
     * SCAN_WIFI_STATUS or SCAN_WIFI_RESULT back.
     */
    public void bleWifiScan(Callback<Object> callback) {
        scanWifi();
    }

    /**
     * The outcome arrives later through SlitteActivity.connectWifiBleCallback, when the client
     * writes a CONNECT_WIFI_STATUS back.
     */
    public void bleConnectWifi(String SSID, int encryptionType, String staticIP, String dns, String subRouter, Callback<Integer> callback) {
        connectToWifi(SSID, encryptionType, staticIP, dns, subRouter);
    }

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattServer mBluetoothGattServer;
    private int size = 0;

    /**
     * Must run before sendCommand or stopGattServer can do anything. It caches the manager once,
     * refreshes the adapter on every call and opens the server. It returns false when either
     * system object is missing, and true even when addDefinedGattServerServices skipped opening
     * the server.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) SlitteApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        addDefinedGattServerServices();
        return true;
    }

    /**
     * Acts only after initialize has obtained a manager. It sends a DISCONNECT_BLE command to the
     * connected client, then reports STOPPED and stores it as the connection status on
     * SlitteActivity.
     */
    public void stopGattServer() {
        if (mBluetoothManager != null) {
            BleCommand bleCommand = new BleCommand(Ble.BleCommands.DISCONNECT_BLE.getValue());
            String command = new Gson().toJson(bleCommand);
            sendCommand(command);

            if (mBluetoothGattServer != null) {
                mBluetoothGattServer.close();
                mBluetoothGattServer = null;
            }

            if (SlitteActivity.getInstance().scanBleCallback != null) {
                SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.STOPPED.getValue());
            }

            SlitteActivity.getInstance().bleConnectionStatus = Ble.BleStatus.STOPPED.getValue();
        }
    }


    /**
     * Opens the server only on API 18 and up and only when a service UUID is configured, although
     * the service itself uses a fixed UUID. The callback is registered at open, and onServiceAdded
     * later reports SCANNING.
     */
    public void addDefinedGattServerServices() {
        if (Build.VERSION.SDK_INT >= 18 && SlitteApp.bleServiceUuid() != null) {
            mBluetoothGattServer = mBluetoothManager.openGattServer(SlitteApp.getAppContext(), mGattServerCallback);
            service = new BluetoothGattService(UUID.fromString("E20A39F4-73F5-4BC4-A12F-17D1AD07A961"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString("08590F7E-DB05-467E-8757-72F6FAEB13D4"),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

            new BluetoothGattCharacteristic(UUID.fromString("86c86302-fc10-1399-df43-fceb24618252"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // A client write to this descriptor is what onDescriptorWriteRequest treats as the
            // client being connected.
            BluetoothGattDescriptor bluetoothGattDescriptor = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            characteristic.addDescriptor(bluetoothGattDescriptor);
            service.addCharacteristic(characteristic);
            mBluetoothGattServer.addService(service);

            Log.d("HELLO", "Created our own GATT server.\r\n");
        }
    }

    /**
     * Sends through the characteristic and device stored by onDescriptorWriteRequest, and sends
     * nothing until that write has happened. Without an open server it only reports STOPPED.
     */
    public void sendCommand(String command) {
        if (mBluetoothGattServer == null) {
            if (SlitteActivity.getInstance().scanBleCallback != null) {
                SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.STOPPED.getValue());
            }

            return;
        }

        if (SlitteActivity.getInstance().bleCharacteristic != null) {
            // A command under 19 bytes goes out as a single notification: "1" followed by the
            // command.
            if (command.getBytes().length < PACKET_SIZE) {
                String tmpCommand = PREFIX_START_END_PCK + command;

                SlitteActivity.getInstance().bleCharacteristic.setValue(tmpCommand.getBytes());
                mBluetoothGattServer.notifyCharacteristicChanged(SlitteActivity.getInstance().bleDevice, SlitteActivity.getInstance().bleCharacteristic, false);
            } else {
                // Longer commands get "0" prepended and are cut into slices of at most 19 bytes
                // that never split a character. For a 30-character ASCII command, tmpCommand is
                // 31 long and packetsNeeded is 2: the first packet is characters 0–19, the second
                // is "3" plus characters 19–31.
                String tmpCommand = PREFIX_START_PCK + command;
                int packetsNeeded = 0;
                for (int start = 0; start < tmpCommand.length(); start = sliceEnd(tmpCommand, start)) {
                    packetsNeeded++;
                }

                int startIndex = 0;
                for (int i = 0; i < packetsNeeded; i++) {
                    int endIndex = sliceEnd(tmpCommand, startIndex);

                    if (endIndex > tmpCommand.length()) {
                        endIndex = tmpCommand.length();
                    }

                    String prefix = "";

                    // The first slice gets no extra prefix because it already starts with "0". The
                    // last slice gets "3" and any in between get "2".
                    if (i > 0) {
                        if (i == packetsNeeded - 1) {
                            prefix = PREFIX_END_PCK;
                        } else {
                            prefix = PREFIX_FOLLOWING_PCK;
                        }
                    }

                    String p = prefix + tmpCommand.substring(startIndex, endIndex);
                    startIndex = endIndex;
                    SlitteActivity.getInstance().bleCharacteristic.setValue(p.getBytes());
                    mBluetoothGattServer.notifyCharacteristicChanged(SlitteActivity.getInstance().bleDevice, SlitteActivity.getInstance().bleCharacteristic, false);

                    try {
                        // Blocks the calling thread 200 ms after each packet, so a three-packet
                        // command keeps the caller for about 600 ms.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        }
    }


    private static int sliceEnd(String s, int start) {
        int end = start;
        int bytes = 0;
        while (end < s.length()) {
            int cp = s.codePointAt(end);
            int len = new String(Character.toChars(cp)).getBytes().length;
            if (bytes + len > PACKET_SIZE) {
                break;
            }
            bytes += len;
            end += Character.charCount(cp);
        }
        return end;
    }

    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Log.d("HELLO", "Our gatt server connection state changed, new state ");
            Log.d("HELLO", Integer.toString(newState));

            // Only a changed state is stored and acted on. State 0 (disconnected) reports
            // DISCONNECTED only if a descriptor write had marked the link connected, so a drop
            // before that is not reported.
            if (SlitteActivity.getInstance().bleConnectionStatus != newState) {
                SlitteActivity.getInstance().bleConnectionStatus = newState;

                if (SlitteActivity.getInstance().bleConnectionStatus == 0) {
                    SlitteActivity.getInstance().bleCharacteristic = null;
                    SlitteActivity.getInstance().bleDevice = null;

                    if (bleConnected) {
                        bleConnected = false;

                        if (SlitteActivity.getInstance().scanBleCallback != null) {
                            SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.DISCONNECTED.getValue());
                        }
                    }
                }
            }

            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Log.d("HELLO", "Our gatt server service was added.");

            // Reports SCANNING whatever the status argument is, because the server now waits for a
            // client.
            if (SlitteActivity.getInstance().scanBleCallback != null) {
                SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.SCANNING.getValue());
            }

            super.onServiceAdded(status, service);
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            Log.d("HELLO", "Our gatt characteristic was read.");
            // Answers, with no payload, only when the characteristic's current value parses to the
            // SCAN_WIFI command code. Any other value gets no response from here.
            byte value[] = characteristic.getValue();
            String s = value != null ? new String(value) : null;
            boolean isScanWifi = false;
            try {
                isScanWifi = Integer.parseInt(s) == Ble.BleCommands.SCAN_WIFI.getValue();
            } catch (NumberFormatException e) {
                Log.w(TAG, "Characteristic value is not a command code");
            }

            if (isScanWifi) {
                mBluetoothGattServer.sendResponse(device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        0,
                        null);
            }

            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Log.d("HELLO", "We have received a write request for one of our hosted characteristics");
            // The acknowledgement goes out before parsing, so the client gets success even for
            // content that is later dropped.
            mBluetoothGattServer.sendResponse(device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    0,
                    null);

            // Each write is trimmed and parsed on its own, so one result must arrive in a single
            // write. Malformed JSON is logged and ignored.
            String result = new String(value);
            result = result.trim();
            Gson gson = new Gson();
            BleResult bleResult;
            try {
                bleResult = gson.fromJson(result, BleResult.class);
            } catch (JsonSyntaxException e) {
                Log.w(TAG, "Received malformed ble result");
                bleResult = null;
            }

            // Scan status and scan results go whole to scanWifiCallback, connect status whole to
            // connectWifiBleCallback, and any other command is ignored.
            if (bleResult != null) {
                //SCAN_WIFI
                if (bleResult.getCommand() == Ble.BleResults.SCAN_WIFI_STATUS.getValue() ||
                        bleResult.getCommand() == Ble.BleResults.SCAN_WIFI_RESULT.getValue()) {
                    try {
                        if (SlitteActivity.getInstance().scanWifiCallback != null) {
                            SlitteActivity.getInstance().scanWifiCallback.callback(bleResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //CONNECT_WIFI
                else if (bleResult.getCommand() == Ble.BleResults.CONNECT_WIFI_STATUS.getValue()) {
                    if (SlitteActivity.getInstance().connectWifiBleCallback != null) {
                        SlitteActivity.getInstance().connectWifiBleCallback.callback(bleResult);
                    }
                }
            }

            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            Log.d("HELLO", "Our gatt server descriptor was read.");
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Log.d("HELLO", "Our gatt server descriptor was written.");
            mBluetoothGattServer.sendResponse(device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    0,
                    null);

            // A descriptor write marks the client as connected: its characteristic and device
            // become the target of every later sendCommand, and CONNECTED is reported. A later
            // write from another device replaces both.
            SlitteActivity.getInstance().bleCharacteristic = descriptor.getCharacteristic();
            SlitteActivity.getInstance().bleDevice = device;
            bleConnected = true;

            if (SlitteActivity.getInstance().scanBleCallback != null) {
                SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.CONNECTED.getValue());
            }

            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            Log.d("HELLO", "Our gatt server on execute write.");
            super.onExecuteWrite(device, requestId, execute);
        }
    };


    /**
     * Without a stored characteristic, this reports DISCONNECTED instead of sending.
     */
    public void scanWifi() {
        if (SlitteActivity.getInstance().bleCharacteristic != null) {
            BleCommand bleCommand = new BleCommand(Ble.BleCommands.SCAN_WIFI.getValue());
            String command = new Gson().toJson(bleCommand);
            sendCommand(command);
        } else {
            if (SlitteActivity.getInstance().scanBleCallback != null) {
                SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.DISCONNECTED.getValue());
            }
        }
    }

    /**
     * Serializes a CONNECT_WIFI command carrying the network settings and sends it through
     * sendCommand's packet splitting.
     */
    private void connectToWifi(String SSID, int encryptionType, String staticIP, String dns, String subRouter) {
        BleCommand bleCommand = new BleCommand(Ble.BleCommands.CONNECT_WIFI.getValue());
        bleCommand.setWifiConfiguration(new BleCommand.WifiConfiguration(SSID, encryptionType, staticIP, dns, subRouter));
        Gson gson = new Gson();
        String command = gson.toJson(bleCommand);
        sendCommand(command);
    }
}
