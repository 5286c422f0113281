/*
 * Keeps push notification state in Preferences under three keys: an unread counter, a flat JSON
 * list of JsonPushKeyModel, and a JSON map from group name to lists of JsonPushEventModel. It is
 * one lazily created instance. Every read parses the stored string with Gson, and every change
 * reads the whole value, modifies it and writes it back in full.
 */
package com.Renrivo.android.c2dm;

import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class C2DMMessageManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static C2DMMessageManager			m_c2dmMessageManager;
	/**
	 * Used for both directions, reading stored JSON and writing it back.
	 */
	private Gson								gson					= new Gson();

	private C2DMMessageManager() {
	}

	public static C2DMMessageManager getInstance() {
		Logger.enter();
		if ( C2DMMessageManager.m_c2dmMessageManager == null ) {
			C2DMMessageManager.m_c2dmMessageManager = new C2DMMessageManager();
		}

		return C2DMMessageManager.m_c2dmMessageManager;
	}

	/**
	 * Fügt eine Benachrichtigung der Anzeige hinzu (Baloon)
	 */
	public void addNotificationCounter() {
		// Read, increment, write: a stored 3 becomes 4, and a missing key counts as 0, so it
		// becomes 1.
		int counter = getNotificationCounter();
		counter++;
		Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", counter );
	}

	/**
	 * Entfernt eine Benachrichtigung von der Anzeige der Anzahl der Push
	 * Benachrichtigungen
	 */
	public void removeNotificationCounter() {
		int counter = getNotificationCounter();
		// The decrement is clamped, so a counter of 0 stays 0 and the stored value never goes
		// negative.
		if ( counter > 0 ) counter--;
		Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", counter );
	}

	/**
	 * Setzt die Benachrichtigungen auf 0
	 */
	public void clearNotificationCounter() {
		Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", 0 );
	}

	/**
	 * Holt den Zähler für Push-Nachrichten
	 */
	public int getNotificationCounter() {
		// Returns 0 when the key has never been written.
		return Preferences.getPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", 0 );
	}

	/**
	 * Holt alle Benachrichtigungen
	 */
	public ArrayList<JsonPushKeyModel> getAllNotifications() {
		// Falls back to "[]" when nothing is stored. Parse errors are caught and a null result is
		// replaced, so callers always get a list, possibly empty.
		Logger.enter();
		ArrayList<JsonPushKeyModel> resultList = null;
		try {
			resultList = gson.fromJson( Preferences.getPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", "[]" ), new TypeToken<ArrayList<JsonPushKeyModel>>() {}.getType() );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		if ( resultList == null ) {
			resultList = new ArrayList<JsonPushKeyModel>();
		}
		return resultList;
	}

	/**
	 * Unlike getAllNotifications, this returns null when the key is absent or the stored JSON
	 * fails to parse.
	 */
	private HashMap<String, ArrayList<JsonPushEventModel>> getGroupedNotifications() {
		Logger.enter();
		HashMap<String, ArrayList<JsonPushEventModel>> resultList = null;
		try {
			String jsonString = Preferences.getPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", null);
			if (jsonString != null) resultList = gson.fromJson( jsonString, new TypeToken<HashMap<String, ArrayList<JsonPushEventModel>>>() {}.getType() );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return resultList;
	}
	
	/**
	 * Returns null when no map is stored, the map is empty, or the group has no entry.
	 */
	public ArrayList<JsonPushEventModel> getGroupedNotifications(String p_group){
		Logger.enter();
		HashMap<String, ArrayList<JsonPushEventModel>> gn = getGroupedNotifications();
		if(gn != null && gn.size() > 0){
			return getGroupedNotifications().get(p_group);
		}
		return null;
	}

	/**
	 * Reads the group's list and then deletes the group from the stored map. Removal happens only
	 * when a non-empty map exists, and null is returned when the group is absent.
	 */
	public ArrayList<JsonPushEventModel> getAndRemoveGroupedNotifications(String p_group){
		Logger.enter();
		ArrayList<JsonPushEventModel> temp = null;
		HashMap<String, ArrayList<JsonPushEventModel>> gn = getGroupedNotifications();
		if(gn != null && gn.size() > 0){
			temp = getGroupedNotifications().get(p_group);
			removePushMessageGroup(p_group);
		}
		return temp;
	}
	
	/**
	 * Fügt eine Benachrichtigung in den Cache hinzu
	 * 
	 * @param p_jsonPushMessage
	 */
	public void addPushMessages( JsonPushKeyModel p_jsonPushMessage ) {
		ArrayList<JsonPushKeyModel> tempList = getAllNotifications();
		if ( tempList == null ) {
			tempList = new ArrayList<JsonPushKeyModel>();
		}
		// Appends to the end with no duplicate check, then stores the whole list again.
		tempList.add( p_jsonPushMessage );
		Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", gson.toJson( tempList ) );
	}

	/**
	 * Removes every entry whose push id matches, not just the first one. iterator.remove allows
	 * deletion during the loop, and the list is rewritten even if nothing matched.
	 */
	public void removePushMessageByKey(int p_pushKey) {
		ArrayList<JsonPushKeyModel> tempList = getAllNotifications();
		if ( tempList != null ) {
			Iterator<JsonPushKeyModel> iterator = tempList.iterator();
			while(iterator.hasNext()){
				JsonPushKeyModel jpk = iterator.next();
				if(jpk.getPushId() == p_pushKey){
					iterator.remove();
				}
			}
			Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", gson.toJson(tempList));
		}
	}
	
	/**
	 * Creates the map and the group's list as needed. For example, a group holding 2 events is
	 * stored back with 3, and an unknown group is stored with 1.
	 */
	public void addGroupedPushMessage(JsonPushEventModel p_jsonPushMessage, String p_group){
		HashMap<String, ArrayList<JsonPushEventModel>> newMap = getGroupedNotifications();
		if ( newMap == null ) {
			newMap = new HashMap<String, ArrayList<JsonPushEventModel>>();
		}
		
		// The group's list is taken out, appended to and put back under the same key.
		ArrayList<JsonPushEventModel> list = newMap.remove(p_group);
		
		if(list == null){
			list = new ArrayList<JsonPushEventModel>();
		}
		list.add(p_jsonPushMessage);
		
		newMap.put(p_group, list);
		
		Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", gson.toJson( newMap ) );
	}
	
	/**
	 * Writes back only when the group was present, so removing an unknown group leaves preferences
	 * untouched.
	 */
	private void removePushMessageGroup(String p_group){
		HashMap<String, ArrayList<JsonPushEventModel>> newMap = getGroupedNotifications();
		if ( newMap != null ) {
			if(newMap.containsKey(p_group)){
				newMap.remove(p_group);
				
				Preferences.setPreference( SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", gson.toJson( newMap ) );
			}
		}
	}
}
