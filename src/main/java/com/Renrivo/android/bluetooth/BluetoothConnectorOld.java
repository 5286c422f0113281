/*
 * Scans for nearby Bluetooth devices and opens a connection to one of them, reporting results and
 * errors as events on the shared EventBus instead of through return values. startScan registers
 * the receiver and starts discovery. The receiver caches each found device by address and posts it
 * as a Device. connectToDevice works only for an address already in that cache, so a scan that
 * found the device must come first. The connection itself runs on a BluetoothConnectThread, and
 * writeToDevice and disconnectFromDevice act through it.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BluetoothConnectorOld {
	private BluetoothAdapter m_BluetoothAdapter;
	
	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    // Runs once per ACTION_FOUND broadcast while the receiver is registered, so only between
	    // startScan and stopScan.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            
	            // A device found again replaces its earlier entry under the same address;
	            // connectToDevice reads from this map.
	            m_devices.put(device.getAddress(), device);
	            // Stays null when the device reports no service UUIDs, so the Device gets null
	            // rather than an empty list.
	            ArrayList<String> uuids = null;
	            if(device.getUuids() != null && device.getUuids().length > 0){
	            	uuids = new ArrayList<String>();
	            	for(int i=0;i<device.getUuids().length;i++){
	            		uuids.add(device.getUuids()[i].getUuid().toString());
	            	}
	            }
	            // The paired and connected flags are always false for devices reported by
	            // discovery.
	            EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids, device.getBluetoothClass().getDeviceClass(), false, false)));
	        }
	    }
	};
	
	private BluetoothConnectThread m_connectThread;
	/**
	 * Entries are added only by the receiver and never cleared, so devices from earlier scans stay
	 * connectable after stopScan.
	 */
	private HashMap<String, BluetoothDevice> m_devices = new HashMap<String, BluetoothDevice>();
	
	/**
	 * Discovery starts only when an adapter exists and is enabled; otherwise exactly one error
	 * event is posted and nothing is registered.
	 */
	public void startScan(Context p_context){
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (m_BluetoothAdapter == null) {
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));	    // Device does not support Bluetooth
		}else{
			if (!m_BluetoothAdapter.isEnabled()) {
			    EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
			}else{
				// Register the BroadcastReceiver
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				p_context.registerReceiver(mReceiver, filter);
				m_BluetoothAdapter.startDiscovery();
			}
		}
	}
	
	/**
	 * Can be called at any time, because the IllegalArgumentException from unregistering a
	 * receiver that is not registered is caught and printed.
	 */
	public void stopScan(Context p_context){
		if(m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()){
			m_BluetoothAdapter.cancelDiscovery();
		}
		try{
			p_context.unregisterReceiver(mReceiver);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks run in this order and the first failure posts its error: known address, non-null
	 * UUID, then no live connect thread. A UUID string not in standard form makes UUID.fromString
	 * throw here.
	 */
	public void connectToDevice(String p_address, String p_uuid, String p_initialMessage){
		BluetoothDevice device = m_devices.get(p_address);
		if(device == null){
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		}else{
			if(p_uuid == null){
				EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
			}else{
				if(m_connectThread != null && m_connectThread.isAlive()){
					EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
				}else{
					// A device in m_devices implies startScan ran with a non-null adapter, so
					// m_BluetoothAdapter is set here; discovery is stopped because it slows a
					// connection attempt.
					m_BluetoothAdapter.cancelDiscovery();

					m_connectThread = new BluetoothConnectThread(device, UUID.fromString(p_uuid), p_initialMessage, null);
					m_connectThread.start();
				}
			}
		}
	}
	
	/**
	 * Does nothing when no connection was started; it does not check whether the thread is still
	 * alive.
	 */
	public void writeToDevice(String p_message){
		if(m_connectThread != null){
			m_connectThread.write(p_message);
		}
	}
	
	/**
	 * Dropping the reference lets the next connectToDevice create a fresh thread instead of
	 * reporting CONNECTION_ALREADY_ESTABLISHED.
	 */
	public void disconnectFromDevice(){
		if(m_connectThread != null){
			m_connectThread.cancel();
			m_connectThread = null;
		}
	}
}
