/*
 * Lets callers either register a callback for device state updates or read the current
 * DeviceStateInfo directly.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface DeviceFactory {
    void registerDeviceState(Callback<DeviceStateCall.DeviceStateInfo> callback);

    DeviceStateCall.DeviceStateInfo getDeviceStateInfo();
}
