/*
 * Bridges geolocation and background location-tracking requests from a web view to Android
 * services. Coordinates handed back to callers are always read from longitude and latitude strings
 * cached in Preferences, never from a fresh fix. Live updates start on the web view only after
 * PermissionManager reports the location permission granted and Google Play services report
 * SUCCESS. Change notifications arrive through a GEO_LOCATION callback registered on the web view.
 * Background tracking goes to LocationTrackingService through Intent extras, and settings for
 * tracking without a timeout are also kept as JSON under PREF_LOCATION_TRACKING_SETTINGS until
 * unregistering or a timed registration removes them.
 */
package com.Renrivo.android.slitte.web.call;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

public class ChaynsGeoLocationFactory implements GeoLocationFactory {
    /**
     * Request code handed to ActivityCompat.requestPermissions in checkLocationPermission; the
     * activity's permission-result handler receives the user's answer tagged with this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Supplies the activity for permission prompts and error dialogs, and owns the GEO_LOCATION
     * callback slot and the live geolocation start and stop.
     */
    private IChaynsWebView webView;

    public ChaynsGeoLocationFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Serialized with Gson into PREF_LOCATION_TRACKING_SETTINGS, so the field names become the
     * stored JSON keys. trackingType holds a TrackingType ordinal, so reordering that enum changes
     * what stored values mean.
     */
    public static class LocationTrackingSettings {
        private int interval;
        private float distance;
        private int trackingType;
        private String postUrl;

        public LocationTrackingSettings(int interval, float distance, int trackingType, String postUrl) {
            this.interval = interval;
            this.distance = distance;
            this.trackingType = trackingType;
            this.postUrl = postUrl;
        }

        public int getInterval() {
            return interval;
        }

        public float getDistance() {
            return distance;
        }

        public int getTrackingType() {
            return trackingType;
        }

        public String getPostUrl() {
            return postUrl;
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it shows the system
     * prompt and returns false at once, without waiting for the user's answer.
     */
    private boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(SlitteActivity.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // ask for permission
            ActivityCompat.requestPermissions(SlitteActivity.getInstance(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Answers synchronously from the cached preferences. When permission is missing it starts the
     * asynchronous grant flow but does not wait for it, so this call still returns whatever is
     * cached right now. With nothing stored, the result is latitude -1.0, longitude -1.0 and 0 in
     * the third field.
     */
    @Override
    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
        if (ContextCompat.checkSelfPermission(SlitteActivity.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    if (value) {
                        // Checked only after permission is granted. A non-SUCCESS code that the
                        // user can recover from shows the platform error dialog with
                        // REQUEST_CODE_RECOVER_PLAY_SERVICES. Any other failure does nothing, and
                        // live location is not started in either case.
                        int isGoogleApiAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
                        if (isGoogleApiAvailable != ConnectionResult.SUCCESS) {
                            if (GooglePlayServicesUtil.isUserRecoverableError(isGoogleApiAvailable)) {
                                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isGoogleApiAvailable,
                                        webView.getActivity(), BaseFragmentActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES);
                                // getErrorDialog may return null, so the dialog is shown only when
                                // one was built.
                                if (errorDialog != null) {
                                    errorDialog.show();
                                }
                            }
                        } else {
                            // A Handler built without a Looper binds to the calling thread's
                            // looper, so this callback must run on a looper thread. One second
                            // later it posts an OnSelectTapEvent, reading the current tapp id at
                            // that moment rather than now.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getInstance().post(new OnSelectTapEvent(true, TabManager.getINSTANCE().getCurrentTappId(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                                }
                            }, 1000);
                            // Runs immediately, so the delayed event above fires after live
                            // location has already been started.
                            webView.startLiveGeoLocation(true);
                        }
                    }
                }
            });
        }
        // Stored values are strings. The default "-1.0" parses to -1.0, while a non-numeric stored
        // value makes parseDouble throw NumberFormatException.
        String longString = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
        String latString = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
        Double longi = Double.parseDouble(longString);
        Double lati = Double.parseDouble(latString);
        // The constructor takes latitude first, then longitude. The third value is 0 here, whereas
        // the change callback passes the Float it receives.
        return new RequestGeoLocationCall.GeoLocation(lati, longi, 0);
    }

    /**
     * Registers the listener first, then requests permission and starts live location. Each later
     * GEO_LOCATION callback rebuilds a GeoLocation from the cached preferences plus the Float it
     * carries.
     */
    @Override
    public void registerGeoLocationChange(final Callback<RequestGeoLocationCall.GeoLocation> callback) {
        webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, new IValueCallback<Float>() {
            @Override
            public void callback(Float geoLocation) {
                String longString = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
                String latString = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
                Double longi = Double.parseDouble(longString);
                Double lati = Double.parseDouble(latString);
                // Coordinates come from preferences, not from the callback payload; the Float only
                // fills the third field.
                callback.callback(new RequestGeoLocationCall.GeoLocation(lati, longi, geoLocation));
            }
        });
        // Uses the same permission and Play services gate as getCurrentGeoLocation, but without
        // the delayed tab event.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    int isGoogleApiAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
                    if (isGoogleApiAvailable != ConnectionResult.SUCCESS) {
                        if (GooglePlayServicesUtil.isUserRecoverableError(isGoogleApiAvailable)) {
                            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isGoogleApiAvailable,
                                    webView.getActivity(), BaseFragmentActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES);
                            if (errorDialog != null) {
                                errorDialog.show();
                            }
                        }
                    } else {
                        webView.startLiveGeoLocation(true);
                    }
                }
            }
        });


    }

    /**
     * Undoes registerGeoLocationChange by stopping live geolocation on the web view and then
     * dropping the GEO_LOCATION callback.
     */
    @Override
    public void unregisterGeoLocationChange() {
        webView.stopLiveGeoLocation();
        webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }

    /**
     * All work happens inside the permission callback, so a denied permission starts no service
     * and leaves stored settings as they were. A timeout above 0 clears the stored settings, while
     * 0 or below stores them. For example, interval 60, distance 50 and timeout 0 store the JSON
     * and start the service with EXTRA_TIMEOUT 0.
     */
    @Override
    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType provider, int timeout) {
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    // settings are only persisted for tracking without timeout
                    if (timeout > 0) {
                        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS");
                    } else {
                        LocationTrackingSettings settings = new LocationTrackingSettings(interval, distance, provider.ordinal(), postUrl);
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS", new Gson().toJson(settings));
                    }

                    // The service receives the same values as extras; the provider travels as its
                    // ordinal, as in the stored settings.
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_INTERVAL", interval);
                    bundle.putFloat("EXTRA_DISTANCE", distance);
                    bundle.putInt("EXTRA_TIMEOUT", timeout);
                    bundle.putInt("EXTRA_PROVIDER", provider.ordinal());
                    bundle.putString("EXTRA_POST_URL", postUrl);

                    Intent intent = new Intent(SlitteApp.getAppContext(), LocationTrackingService.class);
                    intent.putExtras(bundle);
                    // startService can throw, for instance when the app is not allowed to start a
                    // service from the background. The exception is only printed, so the caller
                    // sees no failure.
                    try {
                        SlitteApp.getAppContext().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType provider, int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback) {
        // the callback is not used; delegates to the overload without callback
        registerLocationTracking(interval, distance, postUrl, provider, timeout);
    }


    /**
     * Clears the stored settings and stops the service. stopService on a service that is not
     * running just returns false.
     */
    @Override
    public void unregisterLocationTracking() {
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS");

        Intent intent = new Intent(SlitteApp.getAppContext(), LocationTrackingService.class);
        SlitteApp.getAppContext().stopService(intent);
    }


    /**
     * The timeout stays 0 unless the service reports it is running, in which case it is the
     * service's remaining time.
     */
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        boolean isTracking = LocationTrackingService.isRunning();
        int timeout = 0;
        if (isTracking) {
            timeout = LocationTrackingService.getTimeRemaining();
        }

        return new GetLocationTrackingStateCall.LocationTrackingState(isTracking, timeout);
    }
}
