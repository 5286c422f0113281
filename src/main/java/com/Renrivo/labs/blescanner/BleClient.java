/*
 * Keeps one shared client that owns a core, a scanner and a connection object and passes the
 * public calls on to them. Scan and connection events reach the app as broadcasts: the callback
 * built in the constructor turns each BleDevice into an Intent whose extras BleDevice.parse reads
 * back. Writes go through a BleCommandQueue so only one runs at a time, and each result frees the
 * queue before it reaches the caller. getInstance with a context must run first, since the
 * broadcasts and the permission checks read the static context it stores.
 */
package com.Renrivo.labs.blescanner;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleCallback;
import com.Renrivo.labs.blescanner.interfaces.BleCommandQueueCallback;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BleClient {
    /**
     * Process-wide instance, created by the first getInstance(context, service) call and cleared
     * again by destroy.
     */
    private static BleClient mBleClient;
    private static String TAG = "BleClient";

    /**
     * Static, so it outlives destroy; sendSimpleBroadcast and BlePermission read it without
     * needing an instance.
     */
    private static Context mContext;

    private BleService bleService;
    private BleCallback bleCallback;
    private BleScanner bleScanner;
    private BleCore bleCore;
    private BleConnection bleConnection;

    private final BleCommandQueue bleCommandQueue;

    private BleClient(BleService bleService) {
        this.bleService = bleService;
        // Each extra key written here is read back by BleDevice.parse; only the first advertised
        // service UUID is sent, and that extra is left out when the list is empty.
        bleCallback = new BleCallback() {
            @Override
            public void onUpdate(BleIntentType type, BleDevice device) {
                Log.i(TAG, "onUpdate, type: " + (type != null ? type.name() : "") + ", device = " + (device != null ? device.toString() : ""));
                Intent intent = new Intent(type.getIntentName());
                if (device != null) {
                    intent.putExtra(BleDevice.INTENT_EXTRA_BTDEVICE, device.getBtDevice());
                    if (device.getServiceUuids().size() > 0) {
                        intent.putExtra(BleDevice.INTENT_EXTRA_SERVICEUUID, device.getServiceUuids().get(0).toString());
                    }
                    intent.putExtra(BleDevice.INTENT_EXTRA_RSSI, device.getRssi());
                    intent.putExtra(BleDevice.INTENT_EXTRA_NAME, device.getName());
                    intent.putExtra(BleDevice.INTENT_EXTRA_ADDRESS, device.getAddress());
                    intent.putExtra(BleDevice.INTENT_EXTRA_TXPOWER, device.getTxPowerLevel());
                }
                getContext().sendBroadcast(intent);
            }
        };
        // The helpers receive this client so they can reach each other and the callback through
        // its getters.
        bleCore = new BleCore(this);
        bleScanner = new BleScanner(this);
        bleConnection = new BleConnection(this);
        bleCommandQueue = new BleCommandQueue();
    }

    /**
     * Broadcasts an event with no device extras, for states that concern no single device.
     */
    static void sendSimpleBroadcast(BleIntentType type) {
        Intent intent = new Intent(type.getIntentName());
        getContext().sendBroadcast(intent);
    }

    BleScanner getBleScanner() {
        return bleScanner;
    }

    BleConnection getBleConnection() {
        return bleConnection;
    }

    BleCore getBleCore() {
        return bleCore;
    }

    BleCallback getBleCallback() {
        return bleCallback;
    }

    static String[] getRequiredPermissions() {
        return BlePermission.getRequiredPermissions();
    }

    /**
     * The context and service only take effect on the first call; later calls return the existing
     * instance unchanged until destroy resets it.
     */
    public static BleClient getInstance(@NonNull Context context, @NonNull BleService bleService) {
        if (mBleClient == null) {
            LogService.addInfoToLogs(TAG, "new instance");
            mContext = context;
            mBleClient = new BleClient(bleService);
        } else {
            LogService.addInfoToLogs(TAG, "using existing instance");
        }

        return mBleClient;
    }

    public BleService getService() {
        return bleService;
    }

    static BleClient getInstance() {
        return mBleClient;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        BleClient.mContext = mContext;
    }

    public void setSettings(BleScanSettings settings) {
        bleScanner.setSettings(settings);
    }

    public boolean enableBluetooth() {
        return bleCore.enableBluetooth();
    }

    public boolean disableBluetooth() {
        return bleCore.disableBluetooth();
    }

    public void startScan(BleScanSettings settings) {
        bleScanner.startScan(settings);
    }

    public boolean connect(BleDevice bleDevice) {
        return bleConnection.connectToGattServer(bleDevice);
    }

    /**
     * Queues the write: onCommandReady runs on the queue's worker thread once no other command
     * holds the queue, and the inner callback frees the queue before passing the result on, so the
     * next waiting write can start.
     */
    public void sendData(final BleDevice bleDevice, final UUID characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback) {
        bleCommandQueue.enqueueCommand(bleDevice, new BleCommandQueueCallback() {
            @Override
            public void onCommandReady() {
                bleConnection.sendData(
                        bleDevice,
                        characteristicUUID,
                        data,
                        new BleWriteDataCallback() {
                            @Override
                            public void onSendResult(BleSendResultType sendResult) {
                                bleCommandQueue.commandExecutionFinished();
                                if (writeDataCallback != null) {
                                    writeDataCallback.onSendResult(sendResult);
                                }
                            }
                        }
                );
            }

            @Override
            public void onCommandError(BleSendResultType type) {
                // Only a timeout needs freeing here: a full queue never took a slot, and on
                // EXCEPTION the queue has already called commandExecutionFinished itself.
                if (type == BleSendResultType.EXECUTION_NEEDS_TOO_LONG) {
                    bleCommandQueue.commandExecutionFinished();
                }
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(type);
                }
            }
        });
    }

    public void disconnect() {
        bleConnection.destroyCurrentGattConnection(true, true);
    }

    /**
     * Stops the scan and closes the GATT link before dropping the singleton, so the next
     * getInstance builds new helpers; the static context is kept.
     */
    public void destroy() {
        bleScanner.stopScan();
        bleConnection.destroyCurrentGattConnection(true, true);
        mBleClient = null;
    }

    public void setConnectionCallback(BleConnectionCallback callback) {
        // A null callback is ignored, so the previously set one stays in place.
        if (callback != null) {
            bleConnection.setConnectionCallback(callback);
        }
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        bleCore.registerReceiver(receiver);
    }
}
