/*
 * Keeps a connectable BLE advertisement of the configured service UUID alive by running a
 * self-rescheduling check on a Handler every five seconds. startAdvertising builds the settings
 * and payload and posts the loop. Each tick re-enables Bluetooth if needed, re-fetches the
 * advertiser and restarts advertising whenever isAdvertising is false, which the failure callback
 * resets. stopAdvertising stops at once and sets a flag that the next tick uses to end the loop
 * and clear isAdvertising.
 */
package com.Renrivo.android.slitte.Ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.android.slitte.SlitteApp;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEAdvertiser {

    private String TAG = BLEAdvertiser.class.getSimpleName();
    private BluetoothAdapter btAdapter;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private Handler repeatingBLEAdvertiserHandler;
    /**
     * Delay between loop ticks, and so also how long a stop or a failed start can wait before the
     * loop acts on it.
     */
    private final int millisPauseCheckAdvertising = 5 * 1000;
    private long lastDisconnectAdvertising;
    private long lastHeartBeatSend;
    /**
     * Set to true just before the advertiser's startAdvertising is called, not on success.
     * onStartFailure, a start call that throws, enableBluetooth and the loop after a stop clear it,
     * and each of these lets a
     * later tick try again.
     */
    private boolean isAdvertising;
    private boolean doStopAdvertising;
    private AdvertiseSettings settings;
    private AdvertiseData data;

    // advertise callback
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i(TAG, "LE Advertise Started.");
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.w(TAG, "LE Advertise Failed: " + errorCode);
            // Clearing the flag makes the next loop tick, about 5 s later, retry the start.
            isAdvertising = false;
        }
    };

    public BLEAdvertiser() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        // Is LE advertising supported on this device?
        if (btAdapter == null || !btAdapter.isMultipleAdvertisementSupported())
            Log.i(TAG, "LE Advertise not supported.");

        // Is Bluetooth turned on?
        if (btAdapter == null || !btAdapter.isEnabled())
            Log.i(TAG, "Bluetooth is not enabled.");

        // Is Bluetooth LE supported on this device?
        PackageManager manager = SlitteApp.getAppContext().getPackageManager();
        manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        mBluetoothLeAdvertiser = btAdapter != null ? btAdapter.getBluetoothLeAdvertiser() : null;

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, and the loop runs there.
        repeatingBLEAdvertiserHandler = new Handler();
        lastHeartBeatSend = 0;
        lastDisconnectAdvertising = System.currentTimeMillis();
    }

    /**
     * When the adapter is off, this asks it to turn on and drops the cached advertiser and the
     * flag, so a later tick fetches a fresh advertiser and starts again.
     */
    public void enableBluetooth() {
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();

            if (mBluetoothLeAdvertiser != null) {
                mBluetoothLeAdvertiser = null;
                isAdvertising = false;
            }
        }
    }

    private int executionIdCount = 0;

    /**
     * Returns false without posting anything while isAdvertising is true, which includes the
     * window after stopAdvertising until the loop has processed the stop, when no service UUID
     * is configured, or when the device has no Bluetooth adapter.
     */
    public boolean startAdvertising() {
        // don't start advertising if it already runs or no service uuid is set
        if (btAdapter == null || isAdvertising || SlitteApp.bleServiceUuid() == null) {
            return false;
        }

        doStopAdvertising = false;

        // init settings and data for Advertising
        settings = new AdvertiseSettings.Builder().setAdvertiseMode(
                AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true).setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW)
                .build();
        // UUID.fromString throws IllegalArgumentException if the configured service UUID is not in
        // UUID form.
        data = new AdvertiseData.Builder().setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(new ParcelUuid(UUID
                        .fromString(SlitteApp.bleServiceUuid()))).build();

        // Each call bumps the generation. A runnable from an earlier call sees the mismatch on its
        // next tick and stops rescheduling, so only the newest loop stays alive: after two starts,
        // the first loop holds id 1 against count 2 and exits.
        executionIdCount += 1;
        final int executionId = executionIdCount;

        // runnable that keeps advertising running until it is stopped
        Runnable r = new Runnable() {
            public void run() {
                if (executionId != executionIdCount) {
                    repeatingBLEAdvertiserHandler.removeCallbacks(this);
                    return;
                }

                if (doStopAdvertising) {
                    repeatingBLEAdvertiserHandler.removeCallbacks(this);
                    innerStopAdvertising();

                    isAdvertising = false;
                    return;
                }
                enableBluetooth();

                if (mBluetoothLeAdvertiser == null)
                    mBluetoothLeAdvertiser = btAdapter.getBluetoothLeAdvertiser();

                // Starts only once per start call or after the flag was reset, so a running
                // advertisement is not restarted on every tick.
                if (!isAdvertising && mBluetoothLeAdvertiser != null) {
                    isAdvertising = true;
                    try {
                        mBluetoothLeAdvertiser.startAdvertising(settings, data,
                                mAdvertiseCallback);
                    } catch (Exception ex) {
                        Log.w(TAG, "LE Advertise start threw.", ex);
                        isAdvertising = false;
                    }
                }

                // remember last heartbeat time
                if (System.currentTimeMillis() - lastHeartBeatSend > 60 * 1000) {
                    lastHeartBeatSend = System.currentTimeMillis();
                }

                // wait before check again
                repeatingBLEAdvertiserHandler.postDelayed(this,
                        millisPauseCheckAdvertising);
            }
        };
        // Zero delay runs the first tick on the next pass of the Handler's looper rather than
        // inside this call.
        repeatingBLEAdvertiserHandler.postDelayed(r, 0);
        return true;
    }

    /**
     * Stops immediately. The flag then makes the loop call innerStopAdvertising again on its next
     * tick, cancel itself and clear isAdvertising.
     */
    public void stopAdvertising() {
        innerStopAdvertising();
        doStopAdvertising = true;
    }

    /**
     * Exceptions are swallowed, including the NullPointerException raised when enableBluetooth has
     * just cleared the advertiser reference.
     */
    private void innerStopAdvertising() {
        try {
            mBluetoothLeAdvertiser
                    .stopAdvertising(mAdvertiseCallback);
        } catch (Exception ex) {
        }
    }

}
