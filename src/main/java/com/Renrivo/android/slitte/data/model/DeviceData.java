package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device block of a request: what the server is told about this phone.
 */
public class DeviceData {

    private final String deviceId;
    private final int screenWidth;
    private final int screenHeight;
    private final float density;

    public DeviceData(Context context) {
        deviceId = DeviceIdentifier.getDeviceIdentifier(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("DeviceID", deviceId).put("Manufacturer", Build.MANUFACTURER).put("Model", Build.MODEL)
                .put("OSName", "Android").put("OSVersion", Build.VERSION.RELEASE).put("ScreenWidth", screenWidth)
                .put("ScreenHeight", screenHeight).put("Density", density);
    }
}
