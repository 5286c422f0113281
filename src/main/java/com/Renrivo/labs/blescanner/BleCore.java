package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.labs.blescanner.interfaces.BleReEnableAdapterCallback;
import com.Renrivo.labs.blescanner.log.LogService;

/**
 * access to the bluetooth adapter, switches it back on after a re-enable (see BleScanner.reEnableBluetoothAdapter)
 */
class BleCore {
    private static final String TAG = "BleCore";

    private BroadcastReceiver receiver;
    private BleReEnableAdapterCallback reEnableCallback;

    BleCore(BleClient bleClient) {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                LogService.addInfoToLogs(TAG, "adapter state: " + state);
                if (reEnableCallback == null) {
                    return;
                }
                if (state == BluetoothAdapter.STATE_OFF) {
                    enableBluetooth();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    reEnableCallback.onReEnabled();
                }
            }
        });
    }

    BluetoothAdapter getBtAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    boolean enableBluetooth() {
        try {
            return getBtAdapter() != null && getBtAdapter().enable();
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "enableBluetooth error", e.getMessage());
            return false;
        }
    }

    boolean disableBluetooth() {
        try {
            return getBtAdapter() != null && getBtAdapter().disable();
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "disableBluetooth error", e.getMessage());
            return false;
        }
    }

    void setReEnableBluetoothCallback(BleReEnableAdapterCallback callback) {
        reEnableCallback = callback;
    }

    /**
     * registers the receiver for adapter state changes (replaces the one registered before)
     */
    void registerReceiver(BroadcastReceiver receiver) {
        unregisterReceiver();
        this.receiver = receiver;
        BleClient.getContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        try {
            BleClient.getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "unregisterReceiver error", e.getMessage());
        }
        receiver = null;
    }
}
