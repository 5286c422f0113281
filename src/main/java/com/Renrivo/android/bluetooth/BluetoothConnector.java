/*
 * Manages scanning, pairing, unpairing, connecting and A2DP audio connections for Bluetooth
 * devices, and reports results through the app's EventBus and caller-supplied callbacks. Most
 * results are asynchronous: methods start work on the adapter, and the BroadcastReceiver mReceiver
 * later fills the device maps, posts found, error and scan-finished events, and fires the stored
 * callbacks. The maps m_devices (devices seen in the latest scan) and m_pairedDevices (bonded
 * devices), plus connectedDevice, the A2DP proxy and the callback fields, are shared by the public
 * methods, the receiver and the profile service listener. Nothing from the receiver arrives until
 * registerListener has run, either directly or through startScan or getCurrentDevice.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.Renrivo.android.bluetooth.events.ConnectedDeviceCallback;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothPairingRequest;
import com.Renrivo.android.bluetooth.events.OnBluetoothScanFinishedEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnector {

    private static BluetoothSocket mSocket;

    /**
     * At most one connect thread is tracked; connectToDevice refuses to start another while it is
     * alive, writeToDevice forwards text to it, and disconnectFromDevice cancels and clears it.
     */
    private BluetoothConnectThread m_connectThread;
    private BluetoothAdapter m_BluetoothAdapter;
    private Context context;
    private PairCallback<Boolean> connectDeviceCallback;
    private ConnectedDeviceCallback<Object> currentDeviceCallback;
    private PairCallback<Boolean> disConnectDeviceCallback;
    private PairCallback<Boolean> pairDeviceCallback;
    private PairCallback<Boolean> unPairDeviceCallback;
    private Device connectedDevice;
    /**
     * Holds the music stream volume read just before the receiver raises that stream to maximum
     * after an A2DP connection.
     */
    private int currentVolume;
    /**
     * Decides whether ACTION_DISCOVERY_FINISHED posts a scan-finished event; it is set when this
     * class starts or cancels discovery and reset after each finish broadcast.
     */
    private boolean wasDiscovering;
    /**
     * Guards against registering mReceiver twice and requesting a second A2DP proxy.
     */
    private boolean isListenerRegistered;
    private BluetoothPairThread m_pairThread;
    /**
     * Devices found in the current scan, keyed by MAC address; startScan replaces the map, so
     * connectToDevice and getDeviceFromMac only see devices from the latest scan.
     */
    private HashMap<String, BluetoothDevice> m_devices = new HashMap<>();
    /**
     * updatePairedDevices only adds to this cache, so unbonded devices must be removed explicitly,
     * as the unpair methods and the BOND_NONE branch do.
     */
    private HashMap<String, BluetoothDevice> m_pairedDevices = new HashMap<>();


    public BluetoothConnector(Context context) {
        this.context = context;
        isListenerRegistered = false;
        // getDefaultAdapter returns null on hardware without Bluetooth, in which case
        // updatePairedDevices below does nothing.
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        updatePairedDevices();
    }

    /**
     * Blocks the calling thread for up to four seconds so the A2DP proxy can report the connected
     * device before the callback runs; if the listener is already registered, the passed callback
     * is not stored for later connection changes.
     */
    public void getCurrentDevice(ConnectedDeviceCallback<Object> currentDeviceCallback) {

        if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
            m_BluetoothAdapter.cancelDiscovery();
            wasDiscovering = true;
            try {
                // Discovery is cancelled and the thread waits two seconds before the connected
                // device is looked up.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            wasDiscovering = false;
        }

        if(!isListenerRegistered) {
            registerListener(true, context, currentDeviceCallback);
            try {
                // registerListener requests the A2DP proxy asynchronously; this wait gives
                // onServiceConnected time to set connectedDevice.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(connectedDevice == null) {
            // A placeholder with null name and address and both flags false, so the callback
            // always receives a Device; it stays in connectedDevice until a real connection
            // replaces it.
            connectedDevice = new Device(null, null, null, 0, false, false);
        }

        if (currentDeviceCallback != null) {
            currentDeviceCallback.callback(connectedDevice);
        }
    }

    /**
     * Merges the adapter's bonded devices into m_pairedDevices by MAC address; an address seen
     * again overwrites its earlier entry, so each device appears only once.
     */
    private void updatePairedDevices() {
        if(m_BluetoothAdapter != null)
        if(m_pairedDevices != null) {

            Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    ArrayList<String> uuids = null;
                    if (device.getUuids() != null && device.getUuids().length > 0) {
                        uuids = new ArrayList<>();
                        for (int i = 0; i < device.getUuids().length; i++) {
                            uuids.add(device.getUuids()[i].getUuid().toString());
                        }
                    }
                    m_pairedDevices.put(device.getAddress(), device);
                }
            }
        }
    }

    /**
     * Order matters: the found-device map is reset first, then the adapter is checked for presence
     * and enabled state, posting an error event and returning on failure, and only then is the
     * receiver registered before discovery starts.
     */
    public void startScan(Context context) {
        m_devices = new HashMap<>();
        updatePairedDevices();

        if (m_BluetoothAdapter == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));
            return;

        } else if (!m_BluetoothAdapter.isEnabled()) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
            return;

        }

        if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
            m_BluetoothAdapter.cancelDiscovery();
        }

        // Set before discovery starts so the receiver posts OnBluetoothScanFinishedEvent when this
        // scan ends.
        wasDiscovering = true;
        registerListener(true, context, currentDeviceCallback);
        m_BluetoothAdapter.startDiscovery();
    }

    /**
     * Looks only among devices from the latest scan; returns null for a null MAC, an empty map, or
     * an unknown address.
     */
    public BluetoothDevice getDeviceFromMac(String mac) {

        if (mac != null) {
            if (m_devices != null && m_devices.size() > 0) {
                return m_devices.get(mac);
            }
        }

        return null;
    }

    /**
     * With register true, mReceiver and the proxy request happen only once, but
     * currentDeviceCallback is replaced on every call; with register false, the receiver is
     * unregistered and the A2DP proxy closed.
     */
    public void registerListener(boolean register, Context context, ConnectedDeviceCallback<Object> currentDeviceCallback) {
        if (register) {
            if (isListenerRegistered == false) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

                // Registration uses the stored context while unregistration uses the parameter, so
                // both must refer to the same Context for Android to find the receiver;
                // unregistering a receiver that is not registered throws IllegalArgumentException.
                this.context.registerReceiver(mReceiver, filter);
                if (mBluetoothHeadset == null) {
                    // The proxy arrives later in serviceListener.onServiceConnected, which sets
                    // mBluetoothHeadset and connectedDevice.
                    m_BluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
                }

                isListenerRegistered = true;
            }
            this.currentDeviceCallback = currentDeviceCallback;
        }
        else {
            context.unregisterReceiver(mReceiver);
            isListenerRegistered = false;
            closeA2dpProxy();
        }
    }

    /**
     * Behaves like registerListener with register false: it unregisters the receiver and closes
     * the A2DP proxy.
     */
    public void unregisterListener(Context context) {
        context.unregisterReceiver(mReceiver);
        isListenerRegistered = false;
        closeA2dpProxy();
    }

    /**
     * Nulls the field after closing so the next caller that needs the proxy requests a fresh one.
     */
    private void closeA2dpProxy() {
        if (mBluetoothHeadset != null && m_BluetoothAdapter != null) {
            m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    /**
     * The receiver is unregistered only when discovery was running, so after a finished scan it
     * stays registered; the A2DP proxy is left open.
     */
    public void stopScan(Context context) {
        if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
            m_BluetoothAdapter.cancelDiscovery();

            try {
                context.unregisterReceiver(mReceiver);
                isListenerRegistered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    // -------------------------------------------------------------------------------------------------------
    // CONNECT //
    // -------------------------------------------------------------------------------------------------------
    public void connectToDevice(String macAddress, String uuid, String pin, PairCallback<Boolean> connectDeviceCallback) {
        // The callback field is replaced before any check, so a call that fails validation still
        // drops the previous connect callback; the device must come from the latest scan, not
        // merely be bonded.
        this.connectDeviceCallback = connectDeviceCallback;

        BluetoothDevice device = m_devices.get(macAddress);

        if (device == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
            return;
        }
        if (uuid == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
            return;
        }
        if (m_connectThread != null && m_connectThread.isAlive()) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
            return;
        }

        // Discovery is cancelled before connecting, and wasDiscovering records whether it had been
        // running.
        if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
            m_BluetoothAdapter.cancelDiscovery();
            wasDiscovering = true;
        } else {
            wasDiscovering = false;
        }

        // A malformed uuid string makes UUID.fromString throw IllegalArgumentException, which is
        // not caught here.
        m_connectThread = new BluetoothConnectThread(device, UUID.fromString(uuid), pin, connectDeviceCallback);
        m_connectThread.start();
    }

    /**
     * An already-bonded device is connected over A2DP; any other device must come from the latest
     * scan and is paired through a BluetoothPairThread.
     */
    public void pairDevice(String macAddress, PairCallback<Boolean> connectDeviceCallback) {
        BluetoothDevice device;
        updatePairedDevices();

        if (m_pairedDevices != null && m_pairedDevices.size() > 0) {
            device = m_pairedDevices.get(macAddress);
            if(device != null) {
                this.connectDeviceCallback = connectDeviceCallback;
                try {
                    if (mBluetoothHeadset == null) {
                        // The deferred call reads connectDeviceCallback when it runs, so a later
                        // call that changes the field also changes which callback this retry uses.
                        pendingProxyAction = new Runnable() {
                            public void run() {
                                pairDevice(macAddress, BluetoothConnector.this.connectDeviceCallback);
                            }
                        };
                        m_BluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
                        return;
                    }
                    // The A2DP connect method is called through reflection; any exception, not
                    // only a missing method, is logged and then falls through to the
                    // scanned-device path below.
                    Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                    connect.setAccessible(true);
                    connect.invoke(mBluetoothHeadset, device);
                    return;
                } catch (Exception e) {
                    Log.e("pairDevice", "NoSuchMethodException! " + e.toString());
                }
            }
        }

        // Reached when the device is not bonded or the reflective connect failed; if no scan has
        // found devices, nothing happens and no event is posted.
        if (m_devices != null && m_devices.size() > 0) {
            device = m_devices.get(macAddress);
            this.pairDeviceCallback = connectDeviceCallback;

            if (device == null) {
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));

            } else if (m_pairThread != null && m_pairThread.isAlive()) {
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
                m_pairThread.pair(device);

            } else {
                m_pairThread = new BluetoothPairThread(device, this.pairDeviceCallback);
                m_pairThread.start();
            }
        }
    }


    /**
     * The device leaves the cache before the unbond result is known; the outcome arrives later as
     * BOND_NONE in the receiver, which calls unPairDeviceCallback with false.
     */
    public void unpairDevice(String macAddress, PairCallback<Boolean> unPairDeviceCallback) {
        BluetoothDevice device;
        this.unPairDeviceCallback = unPairDeviceCallback;

        updatePairedDevices();

        if (m_pairedDevices != null && m_pairedDevices.size() > 0) {

            device = m_pairedDevices.get(macAddress);
            if (device != null) {
                m_pairedDevices.remove(device.getAddress());

                if (m_pairThread != null && m_pairThread.isAlive()) {
                    m_pairThread.unpair(device);
                } else {
                    // A new thread is created and its unpair method called without start().
                    m_pairThread = new BluetoothPairThread(device, this.unPairDeviceCallback);
                    m_pairThread.unpair(device);
                }
            }
        }

    }

    /**
     * Every cached bonded device is unpaired and its entry removed. Because threads built here are
     * never started, isAlive stays false, so three bonded devices produce three new
     * BluetoothPairThread objects with one unpair call each.
     */
    public void unpairAllDevices(PairCallback<Boolean> unPairDeviceCallback) {

        BluetoothDevice device;
        this.unPairDeviceCallback = unPairDeviceCallback;
        updatePairedDevices();

        if (m_pairedDevices != null && m_pairedDevices.size() > 0) {

            Iterator<Map.Entry<String,BluetoothDevice>> it = m_pairedDevices.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry data = it.next();

                device = m_pairedDevices.get(data.getKey().toString());
                if (device != null) {
                    if (m_pairThread != null && m_pairThread.isAlive()) {
                        m_pairThread.unpair(device);
                    } else {
                        m_pairThread = new BluetoothPairThread(device, this.unPairDeviceCallback);
                        m_pairThread.unpair(device);
                    }
                }
                // Prints each processed entry to standard output.
                System.out.println(data.getKey() + " = " + data.getValue());
                // the entry is removed through the iterator to keep the iteration valid
                it.remove();
            }
        }

    }

    /**
     * The text is silently dropped when no connect thread exists.
     */
    public void writeToDevice(String text) {
        if (m_connectThread != null) {
            m_connectThread.write(text);
        }
    }

    /**
     * The connect thread is cancelled first, then the A2DP link to connectedDevice is dropped if
     * that device is bonded. Success is reported later by the receiver's STATE_DISCONNECTED
     * branch. If nothing is connected or the device is not bonded, the callback is stored but not
     * called here.
     */
    public void disconnectFromDevice(PairCallback<Boolean> disConnectDeviceCallback) {
        this.disConnectDeviceCallback = disConnectDeviceCallback;

        if (m_connectThread != null) {
            m_connectThread.cancel();
            m_connectThread = null;
        }

        updatePairedDevices();

        BluetoothDevice device = null;

        if(connectedDevice != null) {
            if (m_pairedDevices != null && m_pairedDevices.size() > 0) {
                device = m_pairedDevices.get(connectedDevice.getMacAddress());
            }

            if (device != null) {
                try {
                    // Without a proxy, the whole method is retried from onServiceConnected; by
                    // then m_connectThread is already null, so only the A2DP step repeats.
                    if (mBluetoothHeadset == null) {
                        pendingProxyAction = new Runnable() {
                            public void run() {
                                disconnectFromDevice(BluetoothConnector.this.disConnectDeviceCallback);
                            }
                        };
                        m_BluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
                        return;
                    }
                    Method disconnect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                    disconnect.setAccessible(true);
                    disconnect.invoke(mBluetoothHeadset, device);
                } catch (Exception e) {
                    Log.e("pairDevice", "NoSuchMethodException! " + e.toString());
                }
            }
        }
    }


    /**
     * A2DP profile proxy; null until onServiceConnected runs, and again after closeA2dpProxy or
     * onServiceDisconnected.
     */
    BluetoothA2dp mBluetoothHeadset;
    /**
     * A single slot: if both pairDevice and disconnectFromDevice defer before the proxy connects,
     * only the later one runs.
     */
    private Runnable pendingProxyAction;

    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        // Losing the service also forgets the connected device, so getCurrentDevice will report
        // the placeholder.
        public void onServiceDisconnected(int profile) {
            mBluetoothHeadset = null;
            connectedDevice = null;
        }
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // When a different proxy arrives, closeA2dpProxy releases the old one held in the
            // field before it is replaced.
            if (mBluetoothHeadset != proxy) {
                closeA2dpProxy();
            }
            mBluetoothHeadset = (BluetoothA2dp) proxy;
            List<BluetoothDevice> mDevices = mBluetoothHeadset.getConnectedDevices();
            // If several A2DP devices are connected, the last connected one in the list becomes
            // connectedDevice.
            for (BluetoothDevice device : mDevices) {
                if(proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = new Device(device.getName(), device.getAddress(), null, device.getBluetoothClass().getDeviceClass(), true, true);
                }
                Log.i("onServiceConnected", "|" + device.getName() + " | " + device.getAddress() + " | " + mBluetoothHeadset.getConnectionState(device) + "(connected = " + (mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED)+ ")");
            }
            if (pendingProxyAction != null) {
                // The slot is cleared before running so the retried method, which now finds the
                // proxy set, does not reuse it, and can defer again if needed.
                Runnable action = pendingProxyAction;
                pendingProxyAction = null;
                action.run();
            }
        }
    };

    //-------------------------------------------------------------------------------------------------------
    // RECEIVER //
    //-------------------------------------------------------------------------------------------------------
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The receiver's context replaces the stored one and is later used for proxy requests and
        // the AudioManager lookup.
        public void onReceive(Context context, Intent intent) {
            BluetoothConnector.this.context = context;

            String action = intent.getAction();

            switch (action) {
                case BluetoothDevice.ACTION_FOUND: {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only the first broadcast for an address is handled, so each device posts at
                    // most one found event per scan.
                    BluetoothDevice savedDevice = m_devices.get(device.getAddress());
                    if (savedDevice != null) {
                        return;
                    }
                    m_devices.put(device.getAddress(), device);

                    ArrayList<String> uuids = null;
                    if (device.getUuids() != null && device.getUuids().length > 0) {
                        uuids = new ArrayList<>();
                        for (int i = 0; i < device.getUuids().length; i++) {
                            uuids.add(device.getUuids()[i].getUuid().toString());
                        }
                    }

                    // A device is reported as bonded when its address matches a bonded device, and
                    // as connected only when it also matches connectedDevice's MAC address.
                    Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
                    if (pairedDevices != null && pairedDevices.size() > 0) {
                        for (BluetoothDevice mDevice : pairedDevices) {
                            m_BluetoothAdapter.getRemoteDevice(mDevice.getAddress());
                            if(mDevice.getAddress().equals(device.getAddress())) {

                                boolean isConnected = false;
                                if(connectedDevice != null){
                                    if(connectedDevice.getMacAddress() != null) {
                                        isConnected = connectedDevice.getMacAddress().equals(device.getAddress());
                                    }
                                }

                                System.out.println("Device Name: " + device.getName() + ", type: " + device.getBluetoothClass().getDeviceClass() + ", connected: " + isConnected);
                                EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids, device.getBluetoothClass().getDeviceClass(), true, isConnected)));
                                return;
                            }
                        }
                        System.out.println("Device Name: " + device.getName() + ", type: " + device.getBluetoothClass().getDeviceClass());
                        EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids, device.getBluetoothClass().getDeviceClass(),  false, false)));

                    }else{
                        System.out.println("Device Name: " + device.getName() + ", type: " + device.getBluetoothClass().getDeviceClass());
                        EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids, device.getBluetoothClass().getDeviceClass(),  false, false)));
                    }

                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    // Before the finish event, a connected bonded device that the scan did not
                    // report is added to m_devices and posted as found, so it still appears in the
                    // list and can be found by connectToDevice.
                    if (wasDiscovering) {
                        if(connectedDevice != null) {
                            BluetoothDevice device = m_devices.get(connectedDevice.getMacAddress());
                            if (device == null) {
                                if (m_pairedDevices != null) {
                                    device = m_pairedDevices.get(connectedDevice.getMacAddress());
                                    if (device != null) {
                                        ArrayList<String> uuids = null;
                                        if (device.getUuids() != null && device.getUuids().length > 0) {
                                            uuids = new ArrayList<>();
                                            for (int i = 0; i < device.getUuids().length; i++) {
                                                uuids.add(device.getUuids()[i].getUuid().toString());
                                            }
                                        }
                                        m_devices.put(device.getAddress(), device);
                                        EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids, device.getBluetoothClass().getDeviceClass(), true, true)));
                                    }
                                }
                            }
                        }
                        EventBus.getInstance().post(new OnBluetoothScanFinishedEvent(true));
                    }
                    // Reset after every finish broadcast, so a later finish from discovery started
                    // elsewhere posts nothing.
                    wasDiscovering = false;
                    break;
                }

                // Paired
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {

                    BluetoothDevice finalDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // These callbacks are not cleared after firing, so they also fire on later
                    // bond changes of any device; BOND_NONE follows both a completed unpair and a
                    // cancelled or failed pairing.
                    switch (finalDevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            Log.d("BlueToothTestActivity", "it is pairing");
                            break;

                        case BluetoothDevice.BOND_BONDED:
                            Log.d("BlueToothTestActivity", "finish");
                            if (pairDeviceCallback != null) {
                                pairDeviceCallback.callback(true);
                            }
                            break;

                        case BluetoothDevice.BOND_NONE:
                            Log.d("BlueToothTestActivity", "cancel");
                            if (unPairDeviceCallback != null) {
                                unPairDeviceCallback.callback(false);
                            }
                            updatePairedDevices();

                            // Needed because updatePairedDevices only adds entries, so the
                            // unbonded device would otherwise stay cached.
                            m_pairedDevices.remove(finalDevice.getAddress());

                            if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
                                m_BluetoothAdapter.cancelDiscovery();
                                wasDiscovering = true;
                            } else {
                                wasDiscovering = false;
                            }
                            break;
                    }
                    break;
                }

                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    EventBus.getInstance().post(new OnBluetoothPairingRequest(device));
                    break;

                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:

                    // A missing extra defaults to 0, the value of
                    // BluetoothProfile.STATE_DISCONNECTED, so such an intent takes the
                    // disconnected branch.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    BluetoothDevice connectedDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if(state == BluetoothProfile.STATE_CONNECTED) {


                        if(connectedDev != null) {

                            if (m_BluetoothAdapter != null) {
                                connectedDevice = new Device(connectedDev.getName(), connectedDev.getAddress(), null, connectedDev.getBluetoothClass().getDeviceClass(), true, true);

                                if (currentDeviceCallback != null) {
                                    currentDeviceCallback.callback(new Device(connectedDev.getName(), connectedDev.getAddress(), null, connectedDev.getBluetoothClass().getDeviceClass(), true, true));
                                }

                                if (connectDeviceCallback != null) {
                                    if (connectedDevice != null) {
                                        // connectedDevice was just built from connectedDev, so
                                        // this match holds for any non-null address; the connect
                                        // callback then fires once and is cleared.
                                        if (connectedDevice.getMacAddress().equals(connectedDev.getAddress())) {
                                            connectDeviceCallback.callback(true);
                                            connectDeviceCallback = null;
                                        }
                                    }
                                }

                                updatePairedDevices();

                                // One second after connecting, the current music volume is saved
                                // and the music stream is set to its maximum; flag 0 shows no
                                // volume UI.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        final AudioManager audio = (AudioManager)BluetoothConnector.this.context.getSystemService(Context.AUDIO_SERVICE);
                                        if(audio != null) {
                                            currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                                            audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                    audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                                    0);
                                        }
                                    }
                                }, 1000);
                            }
                        }

                    }
                    else if(state == BluetoothProfile.STATE_DISCONNECTED) {

                        // Only the recorded device's disconnect clears it; a placeholder with a
                        // null MAC is left unchanged.
                        if(connectedDevice != null){
                            if(connectedDevice.getMacAddress() != null) {
                                if (connectedDevice.getMacAddress().equals(connectedDev.getAddress())) {
                                    connectedDevice = null;
                                }
                            }
                        }

                        if (currentDeviceCallback != null) {
                            currentDeviceCallback.callback(new Device(connectedDev.getName(), connectedDev.getAddress(), null, connectedDev.getBluetoothClass().getDeviceClass(),true ,false));
                        }

                        // The disconnect callback fires only after connectedDevice is cleared, so
                        // a different device's disconnect leaves it pending.
                        if (disConnectDeviceCallback != null) {
                            if (connectedDevice == null) {
                                disConnectDeviceCallback.callback(true);
                                disConnectDeviceCallback = null;
                            }
                        }
                    }

                    // After any A2DP state change, a running discovery is cancelled two seconds
                    // later, and wasDiscovering is set so that discovery's finish broadcast posts
                    // the scan-finished event.
                    if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                m_BluetoothAdapter.cancelDiscovery();
                                wasDiscovering = true;
                            }
                        }, 2000);
                    } else {
                        wasDiscovering = false;
                    }

                    break;
            }
        }
    };

    /**
     * Runs the action once the adapter reports STATE_ON and then unregisters the one-shot
     * receiver; when enable() returns false, the action runs at once and the receiver is
     * unregistered.
     */
    private void enableBluetooth(Context context, final Runnable onBtEnabledAction) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intermediate states such as turning on are ignored; a missing extra falls back
                // to BluetoothAdapter.ERROR, which is also ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_ON) {
                    return;
                }
                onBtEnabledAction.run();
                context.unregisterReceiver(this);
            }
        };

        context.registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if(!BluetoothAdapter.getDefaultAdapter().enable()) {
            onBtEnabledAction.run();
            context.unregisterReceiver(receiver);
        }
    }
}
