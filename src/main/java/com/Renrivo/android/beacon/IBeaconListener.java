package com.Renrivo.android.beacon;

import com.Renrivo.android.beacon.models.SlitteBeacon;

public interface IBeaconListener {

    void inRange(SlitteBeacon beacon);

    void outRange(SlitteBeacon beacon);
}
