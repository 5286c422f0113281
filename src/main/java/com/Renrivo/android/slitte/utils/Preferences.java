/*
 * Wraps the app's default SharedPreferences with static helpers that read, write and remove single
 * typed values, and keep a bounded list of timestamped favorite orders. Each helper looks the
 * store up again from the given Context and commits its own edit, so no state is held in the
 * class. The favorite list is stored as a count under one key plus one JSON string per slot, under
 * the slot prefix followed by an index from zero. getFavoriteOrders rebuilds that list as a
 * newest-first map, and the other two list methods read it, change it and write the slots back.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

	public static boolean exists(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.contains(key);
	}

  /**
   * A stored value of another type under this key makes getString throw ClassCastException; the
   * catch turns that, like any other failure, into the default.
   */
  public static String getPreference(Context context, String key, String defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String readValue;
    try {
      readValue = settings.getString(key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
      readValue = defaultValue;
    }
    return readValue;
  }

	public static void removePreference(Context context, String key) {
		// An empty key is ignored rather than written; every setter and removePreference follow
		// the same rule.
		if(key.compareTo("") == 0) {
			return;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		// commit writes synchronously, so a following read in the same process sees the removal.
		editor.commit();
	}
	
	public static void removeAllPreferences(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();		
	}

  public static void setPreference(Context context, String key, String value) {
    if(key.compareTo("") == 0) {
      return;
    }
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(key, value);
    editor.commit();
  }

	/**
	 * As with the String getter, a type mismatch or other failure yields the default instead of an
	 * exception.
	 */
	public static int getPreference(Context context, String key, int defaultValue) {
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
		int readValue = defaultValue;
		try {
			readValue = settings.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readValue;
	}

  public static long getPreference(Context context, String key, long defaultValue) {
    SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
    long readValue = defaultValue;
    try {
      readValue = settings.getLong(key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return readValue;
  }

	public static void setPreference(Context context, String key, int value) {
		if(key.compareTo("") == 0) {
			return;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

  public static void setPreference(Context context, String key, long value) {
    if(key.compareTo("") == 0) {
      return;
    }
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static boolean getPreference(Context context, String key, boolean defaultValue) {
    SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
    boolean readValue = defaultValue;
    try {
      readValue = settings.getBoolean(key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return readValue;
  }

  public static void setPreference(Context context, String key, boolean value) {
    if(key.compareTo("") == 0) {
      return;
    }
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Returns null both when the count is zero and when any slot is missing or is not valid JSON, so
   * callers cannot tell an empty list from a failed read.
   */
  public static SortedMap<Long, JSONArray> getFavoriteOrders(Context context, String key_favOrder, String key_favOrderElements) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      int recentOrdersSize = settings.getInt(key_favOrderElements, 0);
      if (recentOrdersSize == 0) return null;

      // Reverse ordering puts the largest timestamp, the newest entry, first; lastKey is therefore
      // the oldest. Two entries with the same timestamp collapse into one.
      SortedMap<Long, JSONArray> sortedMap = new TreeMap<Long, JSONArray>(Collections.reverseOrder());

      for (int i=0; i<recentOrdersSize; i++) {
        // Slot order on disk does not matter, because the map sorts by timestamp as it reads.
        String jsonStringifiedEntry = settings.getString(key_favOrder + i, null);
        JSONObject jsonEntry = new JSONObject(jsonStringifiedEntry);
        long timestamp = jsonEntry.getLong("timestamp");
        JSONArray order = jsonEntry.getJSONArray("order");
        sortedMap.put(timestamp, order);
      }
      return sortedMap;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Removes the favorite order whose contents name the given article, then rewrites the rest into
   * slots zero up, newest first.
   */
  public static void deleteArticleFromFavoriteOrder(Context context, long deletedArticleID, String key_favOrder, String key_favOrderElements) {
    SharedPreferences recentOrdersSettings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = recentOrdersSettings.edit();
    SortedMap<Long, JSONArray> sortedOrders = getFavoriteOrders(context, key_favOrder, key_favOrderElements);
    if (sortedOrders == null) return;
    int arrayIndex = 0;
    long timeToDelete = -1;
    Set<Long> set = sortedOrders.keySet();
    int position = 0;
    for(JSONArray order : sortedOrders.values()) {
      try {
        // toJSONObject uses the array's own values as its names, so the article fields appear in
        // the string the pattern searches.
        JSONObject currentOrder = order.toJSONObject(order);
        if (currentOrder != null) {
          // The lookahead stops a prefix match: for ID 12, text "ArticleID":12 matches but
          // "ArticleID":123 does not.
          if(Pattern.compile("\"ArticleID\":" + deletedArticleID + "(?!\\d)").matcher(currentOrder.toString()).find()) {
            // The key at the same position as the value is that order's timestamp; if several
            // orders match, the last one seen, the oldest, is chosen.
            timeToDelete = (Long) (set.toArray()[position]);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      position++;
    }

    if (timeToDelete != -1) {
      // we can delete this one
      sortedOrders.remove(timeToDelete);
      for (JSONArray order : sortedOrders.values()) {
        // Keys and values iterate in the same newest-first order, so arrayIndex picks the
        // timestamp of the current order.
        long orderTime = (Long) (sortedOrders.keySet().toArray())[arrayIndex];
        JSONObject entry = new JSONObject();
        try {
          entry.put("order", sortedOrders.get(orderTime));
          entry.put("timestamp", orderTime);
          editor.putString(key_favOrder + arrayIndex, entry.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        arrayIndex++;
      }
      editor.putInt(key_favOrderElements, sortedOrders.size());
      // After one removal, the slot at the new count still holds the old last entry, so it is
      // deleted.
      editor.remove(key_favOrder + sortedOrders.size());
    }
    // Commits even when nothing matched, which writes no changes.
    editor.commit();
  }
  
  /**
   * A positive updateTime moves an existing entry to the front with a fresh timestamp; otherwise
   * order is added as a new entry, either appended or replacing the oldest when the list holds
   * maxEntries.
   */
  public static void setFavoriteOrder(Context context, JSONArray order, long updateTime, String key_favOrder, String key_favOrderElements, int maxEntries) {
    SharedPreferences recentOrdersSettings = PreferenceManager.getDefaultSharedPreferences(context);
    int recentOrdersSize = recentOrdersSettings.getInt(key_favOrderElements, 0);
    long timestamp = System.currentTimeMillis();

    SharedPreferences.Editor editor = recentOrdersSettings.edit();

    try {
      if (updateTime > 0) {

        // bring this recent order to front and save back
        SortedMap<Long, JSONArray> sortedOrders = getFavoriteOrders(context, key_favOrder, key_favOrderElements);
        JSONArray orderToJumpUpToFront = sortedOrders.get(updateTime);
        sortedOrders.remove(updateTime);
        // Re-keying with the current time makes this entry the newest and the first value the
        // sorted map returns.
        sortedOrders.put(timestamp, orderToJumpUpToFront);
        // save back to SharedPrefs
        for (int arrayIndex =0; arrayIndex<recentOrdersSize; arrayIndex++) {
          long orderTime = (Long) (sortedOrders.keySet().toArray())[arrayIndex];
          JSONObject entry = new JSONObject();
          entry.put("order", sortedOrders.get(orderTime));
          entry.put("timestamp", orderTime);
          editor.putString(key_favOrder + arrayIndex, entry.toString());
        }
      } else {
        // if we don't yet have the full size -> go ahead and append
        if (recentOrdersSize < maxEntries) {
          JSONObject entry = new JSONObject();
          entry.put("order", order);
          entry.put("timestamp", timestamp);
          // Appending writes the count and the new slot together: with two entries and maxEntries
          // of five, slot 2 is written and the count becomes 3.
          editor.putInt(key_favOrderElements, ++recentOrdersSize);
          editor.putString(key_favOrder + (recentOrdersSize - 1), entry.toString());
        } else {
          // else we have to overwite our oldest entry

          SortedMap<Long, JSONArray> sortedOrders = getFavoriteOrders(context, key_favOrder, key_favOrderElements);
          // lastKey is the oldest timestamp, since the map is in reverse order.
          sortedOrders.remove(sortedOrders.lastKey());
          sortedOrders.put(timestamp, order);

          // save back to SharedPrefs
          for (int arrayIndex =0; arrayIndex<maxEntries; arrayIndex++) {
            // Stops once the map has fewer entries than maxEntries.
            if (sortedOrders.keySet().toArray().length <= arrayIndex) break;
            long orderTime = (Long) (sortedOrders.keySet().toArray())[arrayIndex];
            JSONObject entry = new JSONObject();
            entry.put("order", sortedOrders.get(orderTime));
            entry.put("timestamp", orderTime);
            editor.putString(key_favOrder + arrayIndex, entry.toString());
          }
        }
      }
      editor.commit();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
