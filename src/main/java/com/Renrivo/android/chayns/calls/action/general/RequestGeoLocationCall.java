package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Answers the current position once, or (permanent: true) on every change until enabled: false.
 */
public class RequestGeoLocationCall extends BaseChaynsCall {
    public static class GeoLocation {
        private double latitude, longitude;
        private float speed;

        public GeoLocation(double aLatitude, double aLongitude, float aSpeed) {
            latitude = aLatitude;
            longitude = aLongitude;
            speed = aSpeed;
        }
    }

    private boolean enabled = true, permanent;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        if (!enabled) {
            aRequestHandler.getCallInterface().unregisterGeoLocationChange();
        } else if (permanent) {
            aRequestHandler.getCallInterface().registerGeoLocationChange(new Callback<GeoLocation>() {
                @Override
                public void callback(GeoLocation aGeoLocation) {
                    injectJavascript(aRequestHandler, callback, aGeoLocation);
                }
            });
        } else {
            injectJavascript(aRequestHandler, callback, aRequestHandler.getCallInterface().getCurrentGeoLocation());
        }
    }
}
