/*
 * Keeps one in-memory MyChaynsPushDatas list per process and mirrors it as Gson JSON in the
 * preference PREF_SETTINGS_MYCHAYNS_PUSH, with a separate timestamp preference beside it. A local
 * add appends the entry, zeroes the timestamp and starts SlitteDataService twice, once with
 * SLITTE_MYCHAYNS_PUSH and once with GET_MYCHAYNS_PUSH, keeping the caller's MyChaynsCallback
 * pending. saveMyChaynsPushResponse replaces the list from a response, persists it and fires that
 * callback. continueOnResponseError fires it and falls back to the stored copy. Lookups by site id
 * or location id scan the list linearly.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.util.Log;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.events.OnPushLocationsSavedEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * a manager for loading, saving, and giving out MyChaynsPushDatas.
 */
public class MyChaynsPushManager {

    /**
     * Created lazily by getINSTANCE; the constructor already loads stored data, so the first
     * access reads preferences.
     */
    private static MyChaynsPushManager INSTANCE = null;
    /**
     * Only one callback can be pending: addMyChaynsPushContents overwrites it, and it is cleared
     * after its first call so it never fires twice.
     */
    private MyChaynsCallback myChaynsCallback;

    /**
     * Null until loaded or added; most readers check for null before touching the list.
     */
    MyChaynsPushDatas myChaynsPushDatas;

    private MyChaynsPushManager() {
        loadMyChaynsPushData();
    }

    public static MyChaynsPushManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new MyChaynsPushManager();
        }
        return INSTANCE;
    }

    /**
     * Drops the in-memory list and the pending callback and resets both preferences; the zero
     * timestamp is the same value addMyChaynsPushContents writes.
     */
    public void clearChaynsPushDatas() {
        this.myChaynsPushDatas = null;
        this.myChaynsCallback = null;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", null);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0);
    }

    /**
     * Does nothing when the response or its data is null, which also leaves the pending callback
     * waiting. Otherwise the list is replaced, not merged: each response item is wrapped in a new
     * MyChaynsPushData.
     */
    public synchronized void saveMyChaynsPushResponse(MyChaynsPushResponse response) {
        if (response != null && response.getData() != null) {
            ArrayList<MyChaynsPushData> pushDatas;
            pushDatas = new ArrayList<>();
            myChaynsPushDatas = new MyChaynsPushDatas();
            for (int i = 0; i < response.getData().size(); i++) {
                pushDatas.add(new MyChaynsPushData(response.getData().get(i)));
            }

            myChaynsPushDatas.setDatas(pushDatas);
            int tmestamp = response.getTimestamp();
            // Persists the JSON and posts OnPushLocationsSavedEvent before the timestamp is stored
            // and before the callback fires.
            saveMyChaynsPush();
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", tmestamp);
            if (myChaynsCallback != null) {
                myChaynsCallback.callbackCall();
                myChaynsCallback = null;
            }
        }

    }

    /**
     * Releases the caller without new data; the list is reloaded from preferences only if it is
     * still null.
     */
    public void continueOnResponseError() {
        if (myChaynsCallback != null) {
            myChaynsCallback.callbackCall();
            myChaynsCallback = null;
        }
        loadMyChaynsPushData();
    }

    /**
     * The contents object must be a MyChaynsPushData, because it is cast when appended; the entry
     * is added in memory only and is not written to preferences here.
     */
    public void addMyChaynsPushContents(MyChaynsPushContents mycMyChaynsPushContents, MyChaynsCallback myChaynsCallback) {
        this.myChaynsCallback = myChaynsCallback;

        ArrayList<MyChaynsPushData> pushDatas;

        if (myChaynsPushDatas == null) {
            myChaynsPushDatas = new MyChaynsPushDatas();
            pushDatas = new ArrayList<>();
        } else {
            pushDatas = myChaynsPushDatas.getDatas();

        }

        pushDatas.add((MyChaynsPushData) mycMyChaynsPushContents);
        myChaynsPushDatas.setDatas(pushDatas);


        // The stored timestamp is set to 0 before the services start; a later
        // saveMyChaynsPushResponse replaces it with the response timestamp.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0);
        // The SLITTE_MYCHAYNS_PUSH start goes first, then a second intent with GET_MYCHAYNS_PUSH
        // starts the same service; failures of either start are only printed.
        sendMyChaynsPush();

        Intent i = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        i.putExtra("GET_MYCHAYNS_PUSH", 1);
        try {
            SlitteApp.getAppContext().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null rather than an empty array when there is nothing; the array holds the same
     * element objects as the list.
     */
    public MyChaynsPushContents[] getMyChaynsPushContents() {
        MyChaynsPushContents[] mychaynsDatas = null;

        if (myChaynsPushDatas != null && myChaynsPushDatas.getDatas().size() > 0) {

            mychaynsDatas = new MyChaynsPushContents[myChaynsPushDatas.getDatas().size()];

            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                mychaynsDatas[i] = myChaynsPushDatas.getDatas().get(i);

            }
        }
        return mychaynsDatas;
    }

    /**
     * Starts SlitteDataService with SLITTE_MYCHAYNS_PUSH set to 1; any exception from startService
     * is printed and swallowed.
     */
    public void sendMyChaynsPush() {
        Intent i = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        i.putExtra("SLITTE_MYCHAYNS_PUSH", 1);
        try {
            SlitteApp.getAppContext().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null input is ignored; otherwise the given object itself becomes the in-memory state and is
     * persisted, which posts the saved event.
     */
    public synchronized void saveMyChaynsPush(MyChaynsPushDatas pushDatas) {
        if (pushDatas != null) {
            myChaynsPushDatas = pushDatas;
            saveMyChaynsPush();
        }

    }

    /**
     * Returns null when there is no entry; otherwise a new container whose list is a fresh copy,
     * so adding or removing entries on it leaves the manager's list alone, though the entries
     * themselves are shared.
     */
    public MyChaynsPushDatas getMyChaynsPushDatas() {
        loadMyChaynsPushData();
        MyChaynsPushDatas myDatas = new MyChaynsPushDatas();
        if (myChaynsPushDatas == null || myChaynsPushDatas.getDatas() == null || myChaynsPushDatas.getDatas().size() == 0) {
            return null;
        } else {
            ArrayList<MyChaynsPushData> mData;
            mData = new ArrayList<>();
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                mData.add(myChaynsPushDatas.getDatas().get(i));
            }
            myDatas.setDatas(mData);
        }

        return myDatas;
    }

    /**
     * Stops at the first entry whose site id equals the argument.
     */
    public boolean isMyChaynsPushExist(String siteId) {
        if (myChaynsPushDatas == null || myChaynsPushDatas.getDatas().size() == 0) {
            return false;
        } else {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if (myChaynsPushDatas.getDatas().get(i).getSiteId().equals(siteId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The loop does not break, so with several entries for one site id the last match is returned;
     * null when none match.
     */
    public MyChaynsPushData getMyChaynsPushData(String siteId) {
        MyChaynsPushData myChaynsPushData = null;
        if (myChaynsPushDatas == null || myChaynsPushDatas.getDatas().size() == 0) {
            return null;
        } else {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if (myChaynsPushDatas.getDatas().get(i).getSiteId().equals(siteId)) {
                    myChaynsPushData = myChaynsPushDatas.getDatas().get(i);

                }

            }
        }
        return myChaynsPushData;
    }

    /**
     * Same scan keyed by getLocationId, also returning the last match.
     */
    public MyChaynsPushData getMyChaynsPushData(int locationId) {
        MyChaynsPushData myChaynsPushData = null;
        if (myChaynsPushDatas == null || myChaynsPushDatas.getDatas().size() == 0) {
            return null;
        } else {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if (myChaynsPushDatas.getDatas().get(i).getLocationId() == locationId) {
                    myChaynsPushData = myChaynsPushDatas.getDatas().get(i);

                }

            }
        }
        return myChaynsPushData;
    }

    /**
     * Writes only when state exists and then posts OnPushLocationsSavedEvent(true) on the
     * EventBus.
     */
    private void saveMyChaynsPush() {
        if (myChaynsPushDatas != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", new Gson().toJson(myChaynsPushDatas));
            EventBus.getInstance().post(new OnPushLocationsSavedEvent(true));
        }

    }

    /**
     * Loads only while the field is null, so in-memory changes are never overwritten by the stored
     * copy.
     */
    public void loadMyChaynsPushData() {
        if (myChaynsPushDatas == null) {
            // Built by joining two string resources; for any value other than the one compared
            // below nothing is loaded and the field stays null.
            String siteId = SlitteApp.getAppContext().getString(R.string.site_id1) + SlitteApp.getAppContext().getString(R.string.site_id2);

            if (!siteId.equalsIgnoreCase("6002108989")) {
                return;
            }
            String myChaynsPushHistory = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", null);
            if (myChaynsPushHistory != null) {
                myChaynsPushDatas = new Gson().fromJson(myChaynsPushHistory, MyChaynsPushDatas.class);
            }
        }
    }

    /**
     * Toggles only the first entry whose nested data has the location id, then writes the whole
     * list back even if none matched; unlike saveMyChaynsPush it posts no event. Does nothing
     * while the list is null.
     */
    public void updateMyChaynsPushData(int locationId, boolean enable) {
        if (myChaynsPushDatas != null) {
            for (MyChaynsPushData data : myChaynsPushDatas.getDatas()) {
                if (data.getData().getLocationId() == locationId) {
                    data.getData().setEnabled(enable);
                    break;
                }
            }
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", new Gson().toJson(myChaynsPushDatas));
            Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", null);
            Log.d("test","test");
        }
    }

    /**
     * One-shot hook stored by addMyChaynsPushContents and invoked by saveMyChaynsPushResponse or
     * continueOnResponseError.
     */
    public interface MyChaynsCallback {

        void callbackCall();
    }

}
