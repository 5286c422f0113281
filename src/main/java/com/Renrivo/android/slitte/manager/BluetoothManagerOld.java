/*
 * Does the same scan coordination with BeaconHandler as BluetoothManager, but around
 * BluetoothConnectorOld. Connect and disconnect are fire-and-forget, and there is no pairing,
 * device query or result callback. It also registers on the app EventBus, so a Bluetooth error
 * event stops the scan.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnectorOld;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

public class BluetoothManagerOld
{
    private static BluetoothManagerOld INSTANCE = null;

    private BluetoothConnectorOld m_blConnector = null;

    private boolean m_isActive = false;

    private BluetoothManagerOld()
    {
        m_blConnector = new BluetoothConnectorOld();
        EventBus.getInstance().register(this);
    }

    public static BluetoothManagerOld getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BluetoothManagerOld();
        }

        return INSTANCE;
    }

    public void startScan()
    {
        m_isActive = true;
        BeaconHandler.getInstance().stop();
        // The Handler uses the caller's Looper, so startScan must run on a Looper thread. The
        // device scan starts 500 ms after beacon scanning was stopped.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_blConnector.startScan(SlitteApp.getAppContext());
            }
        }, 500);
    }

    public void disconnectFromDevice()
    {
        m_blConnector.disconnectFromDevice();
    }

    public void stopScan()
    {
        Logger.enter();
        m_isActive = false;
        // Unlike BluetoothManager, stopping a scan here also drops the current device connection
        // before the scan stops and beacon handling restarts.
        m_blConnector.disconnectFromDevice();
        m_blConnector.stopScan(SlitteApp.getAppContext());
        BeaconHandler.getInstance().start(null);
    }

    public void connect(String mac, String serviceUUID, String charUUID)
    {
        m_blConnector.connectToDevice(mac, serviceUUID, charUUID);
    }

    public void write(String text)
    {
        m_blConnector.writeToDevice(text);
    }

    public boolean isActive()
    {
        return m_isActive;
    }

    public boolean isBluetoothEnabled()
    {
        // Has no API-level check. A null adapter, meaning no Bluetooth hardware, gives false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.isEnabled() : false;
    }

    public void enableBluetooth(Activity activity)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 16 lets the activity recognise the result. Without an adapter, nothing
            // is shown.
            activity.startActivityForResult(enableBtIntent, 16);
        }
    }

    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent event)
    {
        stopScan();
    }
}
