package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Device setup over BLE: publishes the GATT server and advertises the service UUID of the setup
 * key (SlitteApp.getSetupKey) while it is bound.
 */
public class AutostartBleServerService extends Service {

    public class LocalBinder extends Binder {
        public AutostartBleServerService getServerInstance() {
            return AutostartBleServerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BLEServer bleServer;
    private BLEAdvertiser bleAdvertiser;

    @Override
    public void onCreate() {
        super.onCreate();
        bleServer = new BLEServer();
        bleAdvertiser = new BLEAdvertiser();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void publishServer() {
        if (bleServer.initialize()) {
            bleAdvertiser.startAdvertising();
        }
    }

    @Override
    public void onDestroy() {
        bleAdvertiser.stopAdvertising();
        bleServer.stopGattServer();
        super.onDestroy();
    }
}
