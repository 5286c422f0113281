/*
 * Singleton for OTA commands whose methods return at once without further work. executeOtaCommand
 * hands the callback a null result synchronously and logs, requestPermissions has no body, and
 * allPermissionGranted always returns false.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class OtaKeyController {

    private static OtaKeyController INSTANCE = null;
    private static final String TAG = "OtaKeyController";
    private long serverTimeOffsetMs;

    /**
     * The public constructor also replaces the shared instance, so getINSTANCE returns the most
     * recently built object.
     */
    public OtaKeyController() {
        INSTANCE = this;
    }

    public static OtaKeyController getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new OtaKeyController();
        }
        return INSTANCE;
    }

    public void executeOtaCommand(Integer otaCommandType, OtaSendCommandCall.OtaVehicleBooking vehicleBooking, OtaSendCommandCall.OtaSettings otaSettings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        if (callback != null) {
            // Callers must handle a null result, the only value ever passed here.
            callback.callback(null);
        }
        Log.d(TAG, "executeOtaCommand --> onSdkServiceInitialized, commandType = SDK nicht inkludiert");
    }

    public void requestPermissions(Activity activity) {
        //empty Function stub
    }

    /** The key server's clock as an offset to the device's, for the key validity checks. */
    public void setServerTime(long epochTimeMs) {
        serverTimeOffsetMs = epochTimeMs - System.currentTimeMillis();
    }

    public boolean allPermissionGranted() {
        return false;
    }
}
