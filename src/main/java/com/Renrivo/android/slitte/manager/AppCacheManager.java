/*
 * Keeps a process-wide list of cached values and persists it as Gson JSON in one preference entry.
 * The list is read once when the singleton is built, and it is rewritten in full after each
 * change. A lookup matches on key and visibility type, then on tab ID: private entries need their
 * own tab ID, protected entries also accept any ID in their extra list, and public entries match
 * any tab. setValue replaces the entry that this lookup finds. checkCache prunes, on a background
 * task, entries whose tab IDs are not among TabManager's current ones.
 */
package com.Renrivo.android.slitte.manager;

import android.os.AsyncTask;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCacheManager {

	/**
	 * Lazily created. clearInstance sets it back to null, so the next getINSTANCE builds a new
	 * manager that re-reads the stored JSON.
	 */
	private static AppCacheManager INSTANCE	= null;

	public static final String PREF_APP_CACHE = "PREF_APP_CACHE";

	public enum AppCacheType {
		/**
		 * Gson writes and reads these constants as the strings "0", "1" and "2", so stored entries
		 * depend on these values, not on the constant names or order.
		 */
		@SerializedName("0")
		PUBLIC,

		@SerializedName("1")
		PROTECTED,

		@SerializedName("2")
		PRIVATE
	}

	private ArrayList<AppCacheValue> m_appCache;
	private Gson m_gson;
	private Type m_cacheType;

	public static AppCacheManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new AppCacheManager();
		}

		return INSTANCE;
	}

	private AppCacheManager () {
		m_gson = new Gson();
		String appCacheString = Preferences.getPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, null);
		m_appCache = new ArrayList<>();

		// A TypeToken is needed because the generic element type is erased at runtime, and without
		// it Gson could not build AppCacheValue objects.
		m_cacheType = new TypeToken<ArrayList<AppCacheValue>>() {}.getType();

		if (appCacheString != null) {
			// When nothing is stored, the empty list created above stays in place.
			m_appCache = m_gson.fromJson(appCacheString, m_cacheType);
		}
	}

	/**
	 * Only the static reference is dropped; callers that still hold the old manager keep using its
	 * list.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

	/**
	 * Returns null for a null key or type. The loop does not stop at a hit, so the last matching
	 * entry wins. Example: a PROTECTED entry with tab 5 and tappIDs [7, 9] is returned for tabID 5
	 * or 9, but not for 8.
	 */
	public synchronized AppCacheValue getValue(String key, int tabID, AppCacheType type) {
		AppCacheValue result = null;
		if (key != null && type != null) {
			for (int i = 0; i < m_appCache.size(); i++) {
				if (m_appCache.get(i).getKey().equals(key) && m_appCache.get(i).getType() == type) {
					switch (m_appCache.get(i).getType()) {
						case PRIVATE: {
							if (m_appCache.get(i).getTappID() == tabID) {
								result = m_appCache.get(i);
							}
							break;
						}
						case PROTECTED: {
							//check if tabID is added in these tabID to get value
							if (m_appCache.get(i).getTappID() == tabID) {
								result = m_appCache.get(i);
							} else if (m_appCache.get(i).getTappIDs() != null) {
								for (int c = 0; c < m_appCache.get(i).getTappIDs().size(); c++) {
									if (m_appCache.get(i).getTappIDs().get(c) == tabID) {
										result = m_appCache.get(i);
										break;
									}
								}
							}
							break;
						}
						// PUBLIC entries ignore tabID entirely.
						default: {
							result = m_appCache.get(i);
						}
					}
				}
			}
		}

		return result;
	}

	public synchronized void setValue(AppCacheValue appCacheValue) {
		if (appCacheValue != null) {
			// Finds the entry to replace through the same tab rules that reads use, so a protected
			// entry reached through its tappIDs list is also replaced.
			AppCacheValue old = getValue(appCacheValue.getKey(), appCacheValue.getTappID(), appCacheValue.getType());
			if (old != null) {
				//remove old because we get a new value with this key
				m_appCache.remove(old);
			}

			// A value with a null object is not re-added, so setting one deletes the key. The list
			// is still saved.
			if (appCacheValue.getObject() != null) {
				//keep the tappID of the old value
				if (old != null && appCacheValue.getTappID() != old.getTappID()) {
					// The new value takes the tab ID of the entry it replaces. Example: the old
					// PROTECTED entry has tab 5 and tappIDs [9], and the new value comes with tab
					// 9, so it is stored with tab 5.
					appCacheValue.setTappID(old.getTappID());
				}
				m_appCache.add(appCacheValue);
			}

			saveAppCache();
		}
	}

	/**
	 * Check AppCache, if AppCache are from tabs on the user device
	 */
	public void checkCache() {
		new CheckAppCacheTask().execute();
	}

	private void saveAppCache() {
		// Serialises the whole list on every call.
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, m_gson.toJson(m_appCache));
	}

	private class CheckAppCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (AppCacheManager.this) {
			if (m_appCache != null && m_appCache.size() > 0) {
				// If TabManager returns null, nothing is pruned.
				ArrayList<Integer> tabIDs = TabManager.getINSTANCE().getTappIds();
				if (tabIDs != null) {
					ArrayList<AppCacheValue> removeAppCacheList = null;

					for (int i = 0; i < m_appCache.size(); i++) {
						boolean foundTab = false;
						for (int c = 0; c < tabIDs.size(); c++) {
							// An entry of any type is kept when its own tab ID is current. A
							// protected entry is also kept when any ID in its tappIDs is current.
							if (m_appCache.get(i).getTappID() == tabIDs.get(c)) {
								foundTab = true;
							} else if (m_appCache.get(i).getType() == AppCacheType.PROTECTED && m_appCache.get(i).getTappIDs() != null) {
								for (int tappID = 0; tappID < m_appCache.get(i).getTappIDs().size(); tappID++) {
									if (m_appCache.get(i).getTappIDs().get(tappID) != null && m_appCache.get(i).getTappIDs().get(tappID).equals(tabIDs.get(c))) {
										foundTab = true;
									}
								}
							}
						}

						//did not find AppCache to tab, so add AppCache to remove list
						if (!foundTab) {
							if (removeAppCacheList == null) {
								removeAppCacheList = new ArrayList<>();
							}
							removeAppCacheList.add(m_appCache.get(i));
						}
					}

					//remove not found tabIDs
					if (removeAppCacheList != null) {
						for (int i = 0; i < removeAppCacheList.size(); i++) {
							m_appCache.remove(removeAppCacheList.get(i));
						}
						saveAppCache();
					}
				}
			}
			}
			return null;
		}
	}
}
