/*
 * Runs BLE scanning as a repeating cycle of scan periods and pauses on Android handlers, reporting
 * state changes and found devices through the client's callback. startScan posts a runnable that
 * waits while the adapter is off, is being re-enabled or a GATT connection is busy. It then starts
 * a platform scan, sleeps for the scanning period, stops the scan and reposts itself after the
 * pause. An execution id counter shared with stopScan cancels stale runnables, and an optional
 * timer stops everything after the total scan duration. Results are de-duplicated per period by
 * device address, and a scan failure triggers a guarded adapter disable with a 10 second timeout.
 */
package com.Renrivo.labs.blescanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.interfaces.BleReEnableAdapterCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BleScanner {
    private String TAG = "BleScanner";
    /**
     * Each Handler is bound to the looper of the thread that constructs this scanner, so posted
     * runnables, including the sleep inside the scan runnable, run on that thread.
     */
    private final Handler repeatingBLEScanHandler = new Handler();
    private final Handler totalScanDurationHandler = new Handler();
    private final Handler reenablingBluetoothHandler = new Handler();
    /**
     * Devices reported in the current scan period; it is cleared at the start of each period, so a
     * device can be reported again in the next one.
     */
    private final List<BleDevice> lastFoundDevices;
    /**
     * Bumped by stopScan; a runnable that captured an older value ends at its next check.
     */
    private int executionIdCount;
    private final BleClient bleClient;
    private BleScanSettings mBleScanSettings;
    private long lastLogReceivedData = 0;

    /**
     * Static, so scan result handling is serialized across every BleScanner instance.
     */
    private static final Object syncScanResult = new Object();
    /**
     * True while an adapter disable and re-enable is pending; the scan runnable waits while it is
     * set.
     */
    private boolean isReEnablingBluetooth;

    private boolean isScanning = false;

    /**
     * Fetched lazily from the adapter and dropped by deleteBleScanInstance, so the next period
     * fetches it again.
     */
    private BluetoothLeScanner btScanner;

    BleScanner(BleClient bleClient) {
        this.bleClient = bleClient;
        this.lastFoundDevices = new ArrayList<>();
        mBleScanSettings = new BleScanSettings.Builder().build();
    }

    BleScanSettings getSettings() {
        return mBleScanSettings;
    }

    /**
     * A null argument keeps the settings already held.
     */
    void startScan(BleScanSettings bleScanSettings) {
        if (bleScanSettings != null) {
            mBleScanSettings = bleScanSettings;
        }

        // Without an adapter nothing is scheduled; the client only receives SCAN_ERROR.
        if (bleClient.getBleCore().getBtAdapter() == null) {
            bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
            return;
        }

        // stopScan bumps executionIdCount and clears pending runnables, so the id captured below
        // belongs only to this new run.
        stopScan();
        // Must come after stopScan, which marks the service as not running.
        bleClient.getService().setRunning(true);

        final int executionId = executionIdCount;
        Runnable scanRunnable = new Runnable() {
            public void run() {
                // Checked before any work, so a runnable posted before a stopScan does nothing.
                if (executionId != executionIdCount) {
                    LogService.addWarningToLogs(TAG, "canceled execution (0) executionId: " + executionId);
                    return;
                }

                // Polls every 2000 ms until the adapter is on and no re-enable is pending, without
                // starting a scan.
                if (!bleClient.getBleCore().getBtAdapter().isEnabled() || isReEnablingBluetooth) {
                    repeatingBLEScanHandler.postDelayed(this, 2000);
                    return;
                }

                // Scanning waits while a GATT connection is in progress or a gatt object still
                // exists, retrying every 1000 ms.
                if (bleClient.getBleConnection().isConnectingOrConnectedToGattServer() || bleClient.getBleConnection().getCurrentGatt() != null) {
                    repeatingBLEScanHandler.postDelayed(this, 1000);
                    return;
                }

                if (btScanner == null) {
                    btScanner = bleClient.getBleCore().getBtAdapter().getBluetoothLeScanner();
                }

                if (btScanner == null) {
                    bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
                    repeatingBLEScanHandler.postDelayed(this, 1000);
                    return;
                }

                try {
                    // The first period of a run reports SCAN_STARTED; later periods report
                    // SCAN_PERIOD, because isScanning stays true until stopScan.
                    if (isScanning) {
                        bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_PERIOD, null);
                    } else {
                        isScanning = true;
                        bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_STARTED, null);
                    }

                    lastFoundDevices.clear();
                    // Stops any scan still registered with this callback before starting a new
                    // one, so the same callback is not registered twice.
                    innerStopScan(1);
                    btScanner.startScan(mBleScanSettings.getScanFilterList(), mBleScanSettings.getScanSettings(), bleScanCallback);
                } catch (Exception e) {
                    LogService.addErrorToLogs(TAG, "error in start scan.", e.getMessage());
                }

                // Holds this thread for the whole scanning period; with the defaults that is 8000
                // ms of scanning followed by a 250 ms pause before the next period.
                Util.sleep(mBleScanSettings.getScanningPeriodMs());

                // stopScan may have run during the sleep; a changed id means this run was canceled
                // and must not repost.
                if (executionId != executionIdCount) {
                    LogService.addWarningToLogs(TAG, "canceled execution (2) process id: " + executionId);
                    return;
                }

                // only stop the scan period when not connecting to a gatt server
                if (!bleClient.getBleConnection().isConnectingOrConnectedToGattServer()) {
                    innerStopScan(2);
                }

                // Even when the scan was left running for a connection, the next period is
                // scheduled and then waits on the connection check.
                repeatingBLEScanHandler.postDelayed(this, mBleScanSettings.getScanningPauseMs());
            }
        };

        repeatingBLEScanHandler.postDelayed(scanRunnable, 0);

        activateTotalScanDuration();

        LogService.addInfoToLogs(TAG, "start scanning");
    }

    /**
     * Only a positive duration arms the timer; the previous timer is cleared first, so repeated
     * calls keep a single pending stop.
     */
    void activateTotalScanDuration() {
        if (mBleScanSettings.getTotalScanDurationMs() > 0) {
            totalScanDurationHandler.removeCallbacksAndMessages(null);
            totalScanDurationHandler.postDelayed(new Runnable() {
                public void run() {
                    LogService.addInfoToLogs(TAG, "stop scan because scan duration reached after " + mBleScanSettings.getTotalScanDurationMs() + " ms");
                    stopScan();
                }
            }, mBleScanSettings.getTotalScanDurationMs());
        }
    }

    void setSettings(BleScanSettings bleScanSettings) {
        if (bleScanSettings != null) {
            mBleScanSettings = bleScanSettings;
        }
    }

    /**
     * Increments the id and clears both handlers even when not scanning, so pending runnables from
     * any run are canceled; SCAN_STOPPED and the scanner release happen only once per started run.
     */
    void stopScan() {
        executionIdCount += 1;
        bleClient.getService().setRunning(false);
        totalScanDurationHandler.removeCallbacksAndMessages(null);
        repeatingBLEScanHandler.removeCallbacksAndMessages(null);

        if (!isScanning) {
            return;
        }

        isScanning = false;
        innerStopScan(5);
        bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_STOPPED, null);
        // Dropping the scanner makes the next period fetch a fresh one from the adapter.
        deleteBleScanInstance();

        LogService.addInfoToLogs(TAG, "scanning stopped (1).");
    }

    /**
     * A missing scanner only logs a warning; platform errors from stopScan are logged and
     * swallowed.
     */
    void innerStopScan(int callId) {
        if (btScanner == null) {
            LogService.addWarningToLogs(TAG, "stopScan failed, btScanner is null");
            return;
        }

        try {
            btScanner.stopScan(bleScanCallback);
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "stopScan failed", e.getMessage());
        }
    }

    private ScanCallback bleScanCallback = new ScanCallback() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleOnScanResult(callbackType, result);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBatchScanResults(List<ScanResult> results) {
            LogService.addInfoToLogs(TAG, "onBatchScanResults: " + results.size());

            // Batched results go through the same handling as single results, with callbackType 0.
            for (ScanResult sr : results) {
                handleOnScanResult(0, sr);
            }
        }
        @Override
        public void onScanFailed(int errorCode) {
            LogService.addInfoToLogs(TAG, "onScanFailed. errorCode: " + errorCode);
            // Each failure attempts an adapter reset and also reports SCAN_ERROR; a reset already
            // in progress is not restarted.
            reEnableBluetoothAdapter();
            bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
        }
    };

    /**
     * Guards against overlapping resets and skips them when the adapter is already off. The flag
     * clears when the core reports onReEnabled or after 10000 ms, whichever comes first, and both
     * paths remove the registered callback.
     */
    public void reEnableBluetoothAdapter() {
        if (isReEnablingBluetooth) {
            return;
        }

        if (!bleClient.getBleCore().getBtAdapter().isEnabled()) {
            LogService.addWarningToLogs(TAG, "reEnabling bluetooth not executed because bt is already disabled...");
            return;
        }

        isReEnablingBluetooth = true;

        // Clears any earlier timeout so only this reset's 10000 ms limit is pending.
        reenablingBluetoothHandler.removeCallbacksAndMessages(null);
        reenablingBluetoothHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogService.addInfoToLogs(TAG, "reEnableBluetoothAdapter, not reenabled after 10000ms...");
                bleClient.getBleCore().setReEnableBluetoothCallback(null);
                isReEnablingBluetooth = false;
            }
        }, 10000);

        bleClient.getBleCore().setReEnableBluetoothCallback(new BleReEnableAdapterCallback() {
            @Override
            public void onReEnabled() {
                reenablingBluetoothHandler.removeCallbacksAndMessages(null);
                isReEnablingBluetooth = false;
                bleClient.getBleCore().setReEnableBluetoothCallback(null);
            }
        });

        // The disable comes last so the callback and the timeout are in place before the adapter
        // changes state.
        bleClient.getBleCore().disableBluetooth();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleOnScanResult(int callbackType, ScanResult result) {
        synchronized (syncScanResult) {
            BleDevice newBleDevice = new BleDevice(result);

            // Devices already seen in this period are ignored, so DEVICE_FOUND fires once per
            // address per period.
            if (existsInFoundedDevices(newBleDevice)) {
                return;
            }

            lastFoundDevices.add(newBleDevice);

            int measuredpowe = newBleDevice.getTxPowerLevel();

            // map known tx power levels to reference power values
            switch (measuredpowe) {
                case -21:
                    measuredpowe = -86;
                    break;
                case -15:
                    measuredpowe = -80;
                    break;
                case -7:
                    measuredpowe = -71;
                    break;
                case 1:
                    measuredpowe = -64;
                    break;
            }

            double dist = getDistance(result.getRssi(), measuredpowe);
            int rssi = result.getRssi();
            // Rounds to two decimals, e.g. 1.9065 becomes 1.91.
            dist = Math.round(dist * 100.0) / 100.0;

            String i = "BLE " + " name: " + result.getDevice().getName() + " rssi: " + rssi + " dis: " + dist + " pow: " + measuredpowe + "\n";
            Log.d(TAG, i);

            bleClient.getBleCallback().onUpdate(BleIntentType.DEVICE_FOUND, newBleDevice);
            LogService.addInfoToLogs(TAG, "DEVICE_FOUND: " + newBleDevice.toString());

            if (System.currentTimeMillis() - lastLogReceivedData > 1000) {
                lastLogReceivedData = System.currentTimeMillis();
            }
        }
    }

    /**
     * Addresses are compared case-insensitively; a new device without an address is never treated
     * as a duplicate, and stored entries lacking a device or an address are skipped.
     */
    private boolean existsInFoundedDevices(BleDevice newBleDevice) {
         if (newBleDevice == null || newBleDevice.getAddress() == null) {
             return false;
         }

         for (BleDevice e : lastFoundDevices) {
             if (e == null || e.getDevice() == null || e.getDevice().getAddress() == null) {
                 continue;
             }

             if (e.getDevice().getAddress().toLowerCase().equals(newBleDevice.getAddress().toLowerCase())) {
                return true;
             }
         }

        return false;
    }

    /**
     * Returns -1.0 for an rssi of 0. Below a ratio of 1 the result is ratio^10, e.g. rssi -50 with
     * txPower -64 gives 0.78125^10 ≈ 0.085. Otherwise a power curve applies, e.g. rssi -70 with
     * -64 gives ratio 1.09375 and 0.89976*1.09375^7.7095+0.111 ≈ 1.91.
     */
    double getDistance(int rssi, int txPower) {
        // estimate from the ratio of rssi to tx power
        if (rssi == 0) {
            return -1.0;
        }

        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    void deleteBleScanInstance() {
        btScanner = null;
    }
}
