/*
 * Holds what is known about one Bluetooth device (name, address, service UUIDs, device class and
 * paired/connected flags) and can render it as a JSON object.
 */
package com.Renrivo.android.bluetooth.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	private String m_name;
	private String m_macaddress;
	private ArrayList<String> m_uuids;
	private int m_type;
	private boolean paired;
	private boolean connected;
	
	public Device(String p_name, String p_macaddress, ArrayList<String> p_uuids, int p_type, boolean p_paired, boolean p_connected){
		m_name = p_name;
		m_macaddress = p_macaddress;
		// Stored by reference, so later changes to the caller's list show up in getUUIDS and
		// toJSON.
		m_uuids = p_uuids;
		m_type = p_type;
		paired = p_paired;
		connected = p_connected;
	}
	
	public boolean isPaired(){
		return paired;
	}
	
	public boolean isConnected(){
		return connected;
	}
	
	public String getName(){
		return m_name;
	}
	
	public String getMacAddress(){
		return m_macaddress;
	}
	
	public int getType(){
		return m_type;
	}
	
	public ArrayList<String> getUUIDS(){
		return m_uuids;
	}
	
	/**
	 * Each put has its own try, so one failing key is printed and the rest are still written.
	 * Example output: {"Name":"X","MacAddress":"A","Type":7,"UUIDS":[{"UUID":"u1"}]}. A null UUID
	 * list gives "UUIDS":[], and the paired and connected flags are not included.
	 */
	public JSONObject toJSON(){
		JSONObject record = new JSONObject();
		try {
			record.put("Name", m_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			record.put("MacAddress", m_macaddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			record.put("Type", m_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray uuids = new JSONArray();
		if(m_uuids != null) {
			for(String s : m_uuids){
				JSONObject record1 = new JSONObject();
				try {
					record1.put("UUID", s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				uuids.put(record1);
			}
		}
		try {
			record.put("UUIDS",uuids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return record;
	}
}
