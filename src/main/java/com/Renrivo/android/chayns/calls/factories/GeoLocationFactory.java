package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface GeoLocationFactory {

    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation();

    public void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback);

    public void unregisterGeoLocationChange();

    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType provider, int timeout);

    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType provider, int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback);

    public void unregisterLocationTracking();

    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState();
}
