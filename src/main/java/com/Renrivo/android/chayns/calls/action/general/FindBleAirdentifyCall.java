/*
 * Starts or stops a Bluetooth LE search for Airdentify devices through startBlePersonSearch,
 * passing enable and filter straight through. Each FindBleDevicesRetValue the host reports is
 * injected into the script callback. A result takes one of two shapes: an error form with
 * activate-Bluetooth, restart and error-text fields, or a success form with the list of found
 * devices. Each device carries id, found, strength and type values.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class FindBleAirdentifyCall extends BaseChaynsCall {
    //region inner classes
    public static class FindBleDevicesRetValue {
        private Boolean phoneRestartNeed;
        private Boolean activateBluetooth;
        private String errorText;

        /**
         * Error form: devices is left null and the three status values are stored.
         */
        public FindBleDevicesRetValue(Boolean aActivateBluetooth, Boolean aPhoneRestartNeed, String aErrorText) {
            phoneRestartNeed = null;
            activateBluetooth = null;
            errorText = null;
            this.activateBluetooth = aActivateBluetooth;
            this.phoneRestartNeed = aPhoneRestartNeed;
            this.errorText = aErrorText;
        }

        /**
         * Success form: the three status fields stay null, and the list is stored as given, not
         * copied.
         */
        public FindBleDevicesRetValue(ArrayList<AirdentifyDevice> aFoundDevices) {
            phoneRestartNeed = null;
            activateBluetooth = null;
            errorText = null;
            devices = aFoundDevices;
        }

        public ArrayList<AirdentifyDevice> devices;
    }

    public static class AirdentifyDevice {
        private String id;

        private Integer found;
        private Integer strength;
        private Integer type;

        /**
         * The boxed Integer parameters allow any of the values to be null.
         */
        public AirdentifyDevice(String aDeviceId, Integer aFound, Integer aStrength, Integer aType) {
            id = aDeviceId;
            found = aFound;
            strength = aStrength; //which signal strength
            type = aType;
        }
    }
    //endregion

    //region members
    @JSONOptionalRequired
    private String callback;
    @JSONRequired
    private Boolean enable;
    @JSONOptionalRequired
    private Integer filter;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        // enable and filter are forwarded without checks, including null. callback is also not
        // checked, so a null name is passed on to injectJavascript.
        aRequestHandler.getCallInterface().startBlePersonSearch(enable, filter, new Callback<FindBleDevicesRetValue>() {
            @Override
            public void callback(FindBleDevicesRetValue aFindBleDevicesRetValue) {
                injectJavascript(aRequestHandler, callback, aFindBleDevicesRetValue);
            }
        });
    }
    //endregion
}
