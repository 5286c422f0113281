/*
 * Runs BLE scanning as an Android service and offers static commands that each bind to the service
 * first and then act on its BleClient. Each command calls bind. If an instance is already cached
 * in the static bleService field, bind calls the command's callback at once. Otherwise it queues
 * the callback and binds with BIND_AUTO_CREATE, and mConnection later hands the instance to every
 * queued callback. onStartCommand applies scan settings, starts the scan on a new thread once and
 * may go foreground. destroyInternal tears down the client, the binding and the service, and
 * setContext must run before any command because startStopIntent and getContext depend on it.
 */
package com.Renrivo.labs.blescanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BindServiceCallback;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;
import com.Renrivo.labs.blescanner.log.LogService;
import com.Renrivo.labs.blescanner.log.LogServiceConfig;

import java.util.ArrayList;
import java.util.List;

public class BleService extends Service {

    private static final String TAG = "BleService";
    private static final int NOTIFICATION_ID = 3215;
    /**
     * Cached bound instance, set in onServiceConnected and cleared in destroyInternal; bind treats
     * a non-null value as already bound and skips bindService.
     */
    private static BleService bleService;
    /**
     * Built in setContext and reused both to start the service in startScan and to stop it in
     * destroyInternal, so it stays null until setContext has run.
     */
    private static Intent startStopIntent;
    /**
     * Set by enableLogService; while true, every onStartCommand makes sure LogService is running.
     */
    private static boolean logServiceEnabled;
    /**
     * Holds only the callback of the latest bind call; onServiceDisconnected and the direct-call
     * branch of bind report to it, while earlier queued callbacks are reached through
     * pendingCallbacks.
     */
    private static BindServiceCallback initCallback;
    /**
     * Callbacks from commands issued while a binding is still in flight; they all wait here and
     * are released together when the connection arrives.
     */
    private static final List<BindServiceCallback> pendingCallbacks = new ArrayList<>();

    // app lifecycle of the service
    private boolean isRunning;
    /**
     * True from onCreate until destroyInternal; together with isRunning it decides the state that
     * getServiceState reports.
     */
    private boolean isCreated;
    private Binder binder;
    private BleClient bleClient;

    /**
     * Same-process binder: onServiceConnected casts the received IBinder back to this type to
     * reach the service object directly.
     */
    class Binder extends android.os.Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The queue is copied and cleared before any callback runs, and bleService is set
            // before they are called, so a callback that issues another command is served directly
            // instead of being added to the list being iterated.
            List<BindServiceCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            try {
                bleService = ((BleService.Binder) binder).getService();
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED);
                for (BindServiceCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onBindFinished(bleService, false);
                    }
                }
            } catch (Exception e) {
                // If the cast or any callback throws, every callback in the copied list gets
                // onError with a null component name.
                LogService.addErrorToLogs(TAG, "onServiceConnected - Exception", e.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED_ERROR);
                for (BindServiceCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onError(null, e);
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            LogService.addWarningToLogs(TAG, "onServiceDisconnected, arg0 = " + arg0);
            // Only the callback from the most recent bind call is notified of the lost connection.
            if (initCallback != null) {
                initCallback.onError(arg0, new Exception("onServiceDisconnected, arg0 = " + arg0));
            }
        }


    };

    @Override
    public void onCreate() {
        binder = new BleService.Binder();
        LogService.addInfoToLogs(TAG, "onCreate()");
        // The client receives this service instance; onStartCommand and all static commands reach
        // scanning and connections through this field.
        bleClient = BleClient.getInstance(BleClient.getContext(), this);
        bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_CREATED, null);

        isCreated = true;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * here occurs the scanning process
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        BleScanSettings scanSettings = null;

        // Any failure here, such as a null intent or missing extras, leaves scanSettings null, so
        // the default settings below are used instead.
        try {
            // try to read the intent extras
            scanSettings = intent.getExtras().getParcelable("scanSettings");
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "onStartCommand, parse BleScanSettings error --> using default settings", e.getMessage());
        }
        // --> set default ble service settings
        if (scanSettings == null) {
            scanSettings = new BleScanSettings();
        }
        // Settings are applied on every start command, even when the scan is already running.
        bleClient.setSettings(scanSettings);

        if (logServiceEnabled) {
            Util.startAndCheckService(LogService.class, null);
        }

        LogService.addInfoToLogs(TAG, "Invoke onStartCommand(), isAlreadyRunning: " + this.isRunning + ", settings:" + scanSettings.toString());
        // A repeated start only refreshes settings; isRunning is set before the thread starts so
        // that a second start command does not launch a second scan.
        if (this.isRunning) {
            LogService.addInfoToLogs(TAG, "Invoke onStartCommand(), already running");
        } else {
            this.isRunning = true;
            // The scan is started off the thread that delivers onStartCommand, which for a service
            // is the main thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    bleClient.startScan(null);
                }
            });
            t.start();

            // The settings' service type doubles as the foreground switch: only START_STICKY posts
            // the notification and calls startForeground.
            if (scanSettings.getServiceType() == Service.START_STICKY) {
                startServiceInForeground(scanSettings.getServiceNotification());
            }

            bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_STARTED, null);

            // Both branches return START_REDELIVER_INTENT, so if the system restarts the service
            // it gets the last intent back and reapplies the same settings.
            return Service.START_REDELIVER_INTENT;
        }

        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {

        LogService.addInfoToLogs(TAG, "Invoke onDestroy()");
        // Teardown runs before SERVICE_STOPPED is reported, so listeners see that update only
        // after the client is destroyed and unbound.
        destroyInternal();
        bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_STOPPED, null);
        super.onDestroy();
    }

    /**
     * A running service is also created, so isRunning is checked first; once destroyInternal has
     * cleared both flags the result is STOPPED.
     */
    private ServiceState getServiceState() {

        if (isRunning) {
            return ServiceState.STARTED;
        } else if (isCreated) {
            return ServiceState.CREATED;
        } else {
            return ServiceState.STOPPED;
        }
    }

    /**
     * The notification is posted and then used with the same id for startForeground; any failure
     * is only logged and the service carries on without foreground status.
     */
    private void startServiceInForeground(Notification notification) {

        try {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
            LogService.addInfoToLogs(TAG, "startedServiceInForeground()");
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startServiceInForeground() error", e.getMessage());
        }
    }





    // ###########################################################################
    // static service methods
    // ###########################################################################

    /**
     * initialize ble service
     */
    static void bind(BindServiceCallback initCallback) {
        // Overwritten on every call, so the direct-call branch and the error branch below report
        // to this call's callback.
        BleService.initCallback = initCallback;
        try {
            // Without a cached instance, the callback is queued and bindService with
            // BIND_AUTO_CREATE creates the service if needed; the callback then runs later in
            // mConnection.onServiceConnected.
            if (bleService == null) {
                // --> there is no ble service running
                pendingCallbacks.add(initCallback);
                Intent intent = new Intent(BleClient.getContext(), BleService.class);

                BleClient.getContext().bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
            } else {
                // --> the service is already bound... we can invoke the callback directly
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_ALREADY_BOUNDED);
                if (BleService.initCallback != null) {
                    BleService.initCallback.onBindFinished(bleService, true);
                }

            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "bindService - Exception", e.getMessage());
            // The failed callback is removed from the queue so that a later successful connection
            // does not call it as well.
            pendingCallbacks.remove(initCallback);
            BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED_ERROR);
            if (BleService.initCallback != null) {
                BleService.initCallback.onError(null, e);
            }
        }
    }

    /**
     * @return context
     */
    static Context getContext() {

        return BleClient.getContext();
    }

    /**
     * This method must be invoked on initialization of the service
     * before any interaction with the service occures
     */
    static void setContext(Context context) {

        // startStopIntent is built from the context just stored, so startScan and destroyInternal
        // depend on this call having happened.
        BleClient.setContext(context);
        startStopIntent = new Intent(BleClient.getContext(), BleService.class);
    }


    // ###########################################################################
    // non-static service methods
    // ###########################################################################


    BleClient getBleClient() {

        return bleClient;
    }

    boolean isRunning() {
        return this.isRunning;
    }

    /**
     * Lets the client reset the flag; once it is false, the next onStartCommand starts a new scan
     * thread.
     */
    void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }


    // ###########################################################################
    // service commands
    // ###########################################################################

    static void startScan(BleScanSettings bleScanSettings) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                try {
                    // When the service is not running, the settings travel in the intent extras
                    // and are applied in onStartCommand. On API 26 and later, the sticky type uses
                    // startForegroundService, matched by the startForeground call in
                    // onStartCommand.
                    if (!bleService.isRunning) {

                        startStopIntent.putExtra("scanSettings", bleScanSettings);
                        if (Build.VERSION.SDK_INT >= 26) {
                            if (bleScanSettings != null && bleScanSettings.getServiceType() == Service.START_STICKY) {
                                bleService.startForegroundService(startStopIntent);
                            } else {
                                bleService.startService(startStopIntent);
                            }
                        } else {
                            bleService.startService(startStopIntent);
                        }

                    } else {
                        // When the service is already running, no start command is sent; the
                        // settings are swapped directly on the client, even when null, and
                        // activateTotalScanDuration is called on the scanner.
                        LogService.addInfoToLogs(TAG, "ble service already started..., replace scan settings");
                        bleService.getBleClient().setSettings(bleScanSettings);
                        bleService.getBleClient().getBleScanner().activateTotalScanDuration();
                        BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_ALREADY_STARTED);
                    }
                } catch (Exception e) {
                    LogService.addErrorToLogs(TAG, "startScan error", e.getMessage());
                    BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STARTED_FAILED);
                }
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STARTED_FAILED);
            }

        });
    }

    static void stopScan() {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                // Only the scanner is told to stop; this method itself does not unbind, stop the
                // service or change isRunning.
                bleService.getBleClient().getBleScanner().stopScan();
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STOPPED_FAILED);
            }
        });
    }

    static void connect(final BleDevice bleDevice, final BleConnectionCallback connectionCallback) {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                // The callback is set before connect so that events raised during connect reach
                // it.
                bleService.getBleClient().setConnectionCallback(connectionCallback);
                bleService.getBleClient().connect(bleDevice);
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
                if (connectionCallback != null) {
                    connectionCallback.onBleError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.BIND_SERVICE_FAILED, e);
                }

            }
        });
    }

    static void sendData(BleDevice bleDevice, ParcelUuid characteristicUUID, String data, final BleWriteDataCallback writeDataCallback) {

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        sendData(bleDevice, characteristicUUID, data.getBytes(), writeDataCallback);
    }

    static void sendData(final BleDevice bleDevice, final ParcelUuid characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback) {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                // The ParcelUuid is unwrapped to a plain UUID for the client.
                bleService.getBleClient().sendData(bleDevice, characteristicUUID.getUuid(), data, writeDataCallback);
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "sendData, bind-service onError, exception: ", e.getMessage());
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.BIND_SERVICE_ERROR);
                }
            }
        });
    }

    static void disconnect(final BleConnectionCallback connectionCallback) {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                bleService.getBleClient().setConnectionCallback(connectionCallback);
                bleService.getBleClient().disconnect();
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
                if (connectionCallback != null) {
                    connectionCallback.onBleError(BleErrorType.BLE_DISCONNECT_ERROR, BleErrorInfo.BIND_SERVICE_FAILED, e);
                }

            }
        });

    }

    static void registerBleReceiver(BroadcastReceiver bleReceiver, IntentFilter filter) {
        try {
            // The receiver is registered even if binding later fails; the bind below with an empty
            // onBindFinished only makes sure the service is created and bound.
            getContext().registerReceiver(bleReceiver, filter);
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "registerBleReceiver error", e.getMessage());
        }
        bind(new BindServiceCallback() {
            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
            }

            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
            }
        });
    }

    static void enableLogService(LogServiceConfig config) {

        // LogService is started now, and the flag makes later onStartCommand calls start it again
        // if it is not running.
        LogService.setLogConfig(config);
        Util.startAndCheckService(LogService.class, null);
        logServiceEnabled = true;
    }

    static void destroyService() {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                // Binding first means a destroy request on an unbound process creates the service
                // and then tears it down.
                bleService.destroyInternal();
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
            }
        });
    }

    void destroyInternal() {
        // The client is destroyed first. Unbinding and clearing the cached instance happen only
        // when an instance is cached, so a second call skips them.
        bleClient.destroy();
        try {
            if (bleService != null) {
                BleClient.getContext().unbindService(mConnection);
                bleClient.getBleCore().unregisterReceiver();
                bleService = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy, error", e);
        }
        // Kept in its own try so that stopService still runs when unbinding fails; it relies on
        // the startStopIntent built in setContext.
        try {
            stopService(startStopIntent);
        } catch (Exception e) {
            Log.e(TAG, "destroy, stopScan", e);
        }
        // Clearing both flags makes getServiceState report STOPPED for this instance.
        this.isCreated = false;
        this.isRunning = false;
    }

    static void getServiceState(final GetServiceStateCallback getServiceStateCallback) {

        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean wasAlreadyBound) {
                if (getServiceStateCallback != null) {
                    // Besides the state, the scanner's current settings are reported. Because bind
                    // auto-creates the service, a query from a fresh process reports at least
                    // CREATED.
                    getServiceStateCallback.onGetServiceState(bleService.getServiceState(), bleService.getBleClient().getBleScanner().getSettings());
                }
            }

            @Override
            public void onError(ComponentName name, Exception e) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", e.getMessage());
                if (getServiceStateCallback != null) {
                    getServiceStateCallback.onBindError(e);
                }
            }
        });
    }
}
