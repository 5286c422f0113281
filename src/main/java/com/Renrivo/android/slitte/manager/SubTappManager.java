package com.Renrivo.android.slitte.manager;

import android.util.SparseIntArray;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The sub-tapps that tapps create at run time, stored as JSON under PREF_SUB_TAPPS. Every change
 * posts OnSubTappChanged, which rebuilds the menu.
 */
public class SubTappManager {

    public static final String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";
    private static SubTappManager INSTANCE;

    public static synchronized SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    public ArrayList<SubTapp> getSubTapps() {
        return getSubTapps(true);
    }

    // Sub-tapps opened outside the main screen are left out unless includeIndependent is set
    public synchronized ArrayList<SubTapp> getSubTapps(boolean includeIndependent) {
        String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, null);
        ArrayList<SubTapp> subTapps = json == null ? null : new Gson().<ArrayList<SubTapp>>fromJson(json, new TypeToken<ArrayList<SubTapp>>() {}.getType());
        if (subTapps == null) {
            return new ArrayList<>();
        }
        if (!includeIndependent) {
            for (Iterator<SubTapp> it = subTapps.iterator(); it.hasNext(); ) {
                if (it.next().isIndependent()) {
                    it.remove();
                }
            }
        }
        return subTapps;
    }

    public SubTapp getSubTapp(int tappId) {
        for (SubTapp subTapp : getSubTapps()) {
            if (subTapp.getTappID() == tappId) {
                return subTapp;
            }
        }
        return null;
    }

    public synchronized void addSubTapp(SubTapp subTapp) {
        ArrayList<SubTapp> subTapps = getSubTapps();
        remove(subTapps, subTapp.getTappID());
        subTapps.add(subTapp);
        save(subTapps, true);
    }

    public synchronized void removeSubTapp(int tappId) {
        ArrayList<SubTapp> subTapps = getSubTapps();
        if (remove(subTapps, tappId)) {
            save(subTapps, true);
        }
    }

    public void checkSubTapps() {
        checkSubTapps(false);
    }

    // Drops the sub-tapps whose parent tapps are all gone; notify posts the change
    public synchronized void checkSubTapps(boolean notify) {
        SparseIntArray tappIds = TabManager.getINSTANCE().getTappIdsAsSparse();
        if (tappIds == null) {
            return;
        }
        ArrayList<SubTapp> subTapps = getSubTapps();
        boolean changed = false;
        for (Iterator<SubTapp> it = subTapps.iterator(); it.hasNext(); ) {
            SubTapp subTapp = it.next();
            boolean parentFound = false;
            if (subTapp.getParentTappID() != null) {
                for (Integer parentId : subTapp.getParentTappID()) {
                    parentFound |= parentId != null && tappIds.indexOfKey(parentId) >= 0;
                }
            }
            if (!parentFound) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save(subTapps, notify);
        }
    }

    private static boolean remove(ArrayList<SubTapp> subTapps, int tappId) {
        for (Iterator<SubTapp> it = subTapps.iterator(); it.hasNext(); ) {
            if (it.next().getTappID() == tappId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private void save(ArrayList<SubTapp> subTapps, boolean notify) {
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, new Gson().toJson(subTapps));
        if (notify) {
            EventBus.getInstance().post(new OnSubTappChanged());
        }
    }
}
