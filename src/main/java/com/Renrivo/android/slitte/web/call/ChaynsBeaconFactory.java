package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

public class ChaynsBeaconFactory implements BeaconFactory {

    /** Beacon monitoring runs (BeaconHandler.start) only with Bluetooth allowed and switched on. */
    @Override
    public boolean isBluetoothAvailable() {
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) && SlitteApp.isBluetoothOn();
    }

    @Override
    public boolean hasBeacons() {
        return DBBeaconManager.getInstance().hasBeacons();
    }

    @Override
    public void getBeaconHistory(int history, Callback<ArrayList<Beacon>> callback) {
        callback.callback(toBeacons(DBBeaconHistoryManager.getInstance().getBeacons(history)));
    }

    @Override
    public ArrayList<Beacon> getBeacons() {
        return toBeacons(DBBeaconManager.getInstance().getBeacons());
    }

    private ArrayList<Beacon> toBeacons(ArrayList<BeaconModel> models) {
        ArrayList<Beacon> beacons = new ArrayList<>();
        if (models != null) {
            for (BeaconModel b : models) {
                beacons.add(new Beacon(b.getID(), b.getUUID(), b.getMajor(), b.getMinor(), b.getShowName(), b.getLastFound()));
            }
        }
        return beacons;
    }
}
