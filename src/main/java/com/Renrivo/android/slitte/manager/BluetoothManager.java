/*
 * A singleton wrapper around BluetoothConnector. It forwards pairing, connection, writes and
 * device queries, and it relays the connector's PairCallback results to the caller's Callback.
 * Scanning is coordinated with BeaconHandler: startScan sets the active flag and stops beacon
 * scanning, and stopScan clears the flag and restarts beacon handling. BeaconHandler.start returns
 * early while isActive is true. The manager registers on the app EventBus, so an
 * OnBluetoothErrorEvent ends a scan in the same way.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnector;
import com.Renrivo.android.bluetooth.events.ConnectedDeviceCallback;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

public class BluetoothManager
{
    private static BluetoothManager INSTANCE = null;

    private BluetoothConnector m_blConnector = null;

    /**
     * Read by BeaconHandler.start to keep beacon scanning off during a device scan.
     */
    private boolean m_isActive = false;

    private BluetoothManager()
    {
        m_blConnector = new BluetoothConnector(SlitteApp.getAppContext());
        EventBus.getInstance().register(this);
    }

    public static BluetoothManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BluetoothManager();
        }

        return INSTANCE;
    }

    public void startScan()
    {
        // Set before beacon scanning stops, so any BeaconHandler.start call during the delay below
        // returns early.
        m_isActive = true;
        BeaconHandler.getInstance().stop();
        // new Handler() binds to the calling thread's Looper, so startScan must be called on a
        // thread that has one. The device scan begins 500 ms after beacon scanning was stopped.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_blConnector.startScan(SlitteApp.getAppContext());
            }
        }, 500);
    }

    public void disconnectFromDevice(final Callback<Boolean> callback)
    {
        m_blConnector.disconnectFromDevice(new PairCallback<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                callback.callback(value);
            }
        });
    }

    public void stopScan()
    {
        Logger.enter();
        // Must be cleared before BeaconHandler.start, which otherwise returns at once and leaves
        // beacon scanning off.
        m_isActive = false;
        m_blConnector.stopScan(SlitteApp.getAppContext());
        BeaconHandler.getInstance().start(null);
    }

    public void connect(String mac, String serviceUUID, String charUUID, final Callback<Object> callback)
    {
        m_blConnector.connectToDevice(mac, serviceUUID, charUUID, new PairCallback<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                // The connector's Boolean result is passed on as an Object.
                callback.callback(value);
            }
        });
    }

    public void pair(String mac, final Callback<Boolean> callback)
    {
        m_blConnector.pairDevice(mac, new PairCallback<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                callback.callback(value);
            }
        });
    }

    public void unpair(String mac, final Callback<Boolean> callback)
    {
        m_blConnector.unpairDevice(mac, new PairCallback<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                callback.callback(value);
            }
        });
    }


    public void unpairAll(final Callback<Boolean> callback)
    {
        m_blConnector.unpairAllDevices(new PairCallback<Boolean>()
        {
            @Override
            public void callback(Boolean value)
            {
                callback.callback(value);
            }
        });
    }

    public void write(String text)
    {
        m_blConnector.writeToDevice(text);
    }

    public void getConnectedDevice(final ConnectedDeviceCallback<Object> callback)
    {
        // The current-device query is handed to TaskExecutor.executeAsynchronous instead of
        // running inline.
        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                m_blConnector.getCurrentDevice(callback);
            }
        });
    }

    public void registerConnectionListener(boolean register, ConnectedDeviceCallback<Object> callback)
    {
        m_blConnector.registerListener(register, SlitteApp.getAppContext(), callback);
    }

    public boolean isActive()
    {
        return m_isActive;
    }

    public boolean isBluetoothEnabled()
    {
        // Below API 18 this reports false even if Bluetooth is on. A null adapter, meaning no
        // Bluetooth hardware, also gives false.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null ? adapter.isEnabled() : false;
        }

        return false;
    }

    public void enableBluetooth(Activity activity)
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 16 identifies the answer in the activity's onActivityResult. Below
                // API 18, or without an adapter, nothing is shown.
                activity.startActivityForResult(enableBtIntent, 16);
            }
        }
    }

    /**
     * Any Bluetooth error ends the scan through stopScan, which also hands control back to beacon
     * scanning.
     */
    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent event)
    {
        stopScan();
    }
}
