package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface BeaconFactory {

    public boolean isBluetoothAvailable();

    public boolean hasBeacons();

    public void getBeaconHistory(int history, Callback<ArrayList<Beacon>> callback);

    public ArrayList<Beacon> getBeacons();
}
