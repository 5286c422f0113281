package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * gatt client: connect (with timeout), discover services, read the characteristics of the scan filter, write, disconnect
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BleConnection {
    private static final String TAG = "BleConnection";

    private final BleClient bleClient;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattCharacteristic> readQueue = new ArrayList<>();
    private BleConnectionCallback connectionCallback;
    private BleWriteDataCallback writeDataCallback;
    private BluetoothGatt currentGatt;
    private BleDevice currentDevice;
    private boolean isConnecting;
    private int discoverTryCount;

    private final Runnable connectingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            destroyCurrentGattConnection(true, false);
            onError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.CONNECTING_TIMEOUT, null);
        }
    };

    BleConnection(BleClient bleClient) {
        this.bleClient = bleClient;
    }

    void setConnectionCallback(BleConnectionCallback callback) {
        connectionCallback = callback;
    }

    boolean isConnectingOrConnectedToGattServer() {
        return isConnecting || currentDevice != null;
    }

    BluetoothGatt getCurrentGatt() {
        return currentGatt;
    }

    boolean connectToGattServer(BleDevice bleDevice) {
        destroyCurrentGattConnection(true, false);
        try {
            isConnecting = true;
            handler.postDelayed(connectingTimeoutRunnable, bleClient.getBleScanner().getSettings().getConnectingTimeoutMs());
            currentGatt = bleDevice.getBtDevice().connectGatt(BleClient.getContext(), false, gattCallback);
            LogService.addInfoToLogs(TAG, "connecting to " + bleDevice.getAddress());
            return true;
        } catch (Exception e) {
            destroyCurrentGattConnection(false, false);
            onError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.EXCEPTION, e);
            return false;
        }
    }

    void sendData(final BleDevice bleDevice, final UUID characteristicUuid, final byte[] data, final BleWriteDataCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = null;
                if (currentDevice != null && currentDevice.getAddress().equalsIgnoreCase(bleDevice.getAddress())) {
                    for (BluetoothGattService service : currentGatt.getServices()) {
                        if (characteristic == null) {
                            characteristic = service.getCharacteristic(characteristicUuid);
                        }
                    }
                }
                if (characteristic == null) {
                    callback.onSendResult(BleSendResultType.NOT_CONNECTED);
                    return;
                }
                bleDevice.setCharacteristicToWrite(characteristic);
                characteristic.setValue(data);
                writeDataCallback = callback;
                if (!currentGatt.writeCharacteristic(bleDevice.getCharacteristicToWrite())) {
                    writeDataCallback = null;
                    callback.onSendResult(BleSendResultType.WRITE_FAILED);
                }
            }
        });
    }

    /**
     * @param disconnect     disconnect from the gatt server before closing the connection
     * @param informCallback tell the connection callback about the disconnection
     */
    void destroyCurrentGattConnection(boolean disconnect, boolean informCallback) {
        handler.removeCallbacks(connectingTimeoutRunnable);
        BluetoothGatt gatt = currentGatt;
        BleDevice device = currentDevice;
        currentGatt = null;
        currentDevice = null;
        isConnecting = false;
        readQueue.clear();
        if (gatt == null) {
            return;
        }
        try {
            if (disconnect) {
                gatt.disconnect();
            }
            gatt.close();
        } catch (Exception e) {
            onError(BleErrorType.BLE_DISCONNECT_ERROR, BleErrorInfo.EXCEPTION, e);
        }
        if (informCallback && connectionCallback != null) {
            connectionCallback.onDisconnected(device);
        }
    }

    private void discoverServices(BluetoothGatt gatt) {
        while (discoverTryCount++ < BleScanSettings.MAX_TRY_COUNT_DISCOVERING_SERVICES) {
            if (gatt.discoverServices()) {
                return;
            }
        }
        destroyCurrentGattConnection(true, false);
        onError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.SERVICE_DISCOVERY_FAILED, null);
    }

    private void readNextCharacteristic(BluetoothGatt gatt) {
        while (!readQueue.isEmpty()) {
            if (gatt.readCharacteristic(readQueue.remove(0))) {
                return;
            }
        }
        if (isConnecting) {
            isConnecting = false;
            handler.removeCallbacks(connectingTimeoutRunnable);
            LogService.addInfoToLogs(TAG, "connected: " + currentDevice);
            if (connectionCallback != null) {
                connectionCallback.onConnected(currentDevice);
            }
        }
    }

    private void onError(BleErrorType type, BleErrorInfo info, Exception e) {
        LogService.addErrorToLogs(TAG, type + ", " + info, e != null ? e.getMessage() : "");
        if (connectionCallback != null) {
            connectionCallback.onBleError(type, info, e);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && isConnecting) {
                discoverTryCount = 0;
                discoverServices(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == currentGatt) {
                boolean wasConnecting = isConnecting;
                destroyCurrentGattConnection(false, !wasConnecting);
                if (wasConnecting) {
                    onError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.CONNECTION_LOST, null);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                discoverServices(gatt);
                return;
            }
            currentDevice = new BleDevice(gatt);
            for (BluetoothGattService service : gatt.getServices()) {
                for (ParcelUuid uuid : bleClient.getBleScanner().getSettings().getReadCharacteristics(service.getUuid())) {
                    if (service.getCharacteristic(uuid.getUuid()) != null) {
                        readQueue.add(service.getCharacteristic(uuid.getUuid()));
                    }
                }
            }
            readNextCharacteristic(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && connectionCallback != null) {
                connectionCallback.onCharacteristicRead(currentDevice, new ParcelUuid(characteristic.getUuid()), characteristic.getValue());
            }
            readNextCharacteristic(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteDataCallback callback = writeDataCallback;
            writeDataCallback = null;
            if (callback != null) {
                callback.onSendResult(status == BluetoothGatt.GATT_SUCCESS ? BleSendResultType.SUCCESS : BleSendResultType.WRITE_FAILED);
            }
        }
    };
}
