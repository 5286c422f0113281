/*
 * Starts or stops location tracking. With enabled true, the host registers tracking with interval,
 * distance, post URL, provider type and timeout. If a callback name is also given, each
 * LocationTrackingResult the host reports is injected into the script; a result holds speed, a
 * timestamp and a point with accuracy, latitude, longitude and altitude. With enabled false,
 * tracking is unregistered and the other fields are ignored.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class LocationTrackingCall extends BaseChaynsCall {
	//region enums
	public enum TrackingType {
		GPS, NETWORK
	}
	//endregion

	//region inner classes
	public static class LocationTrackingResult {
		private float speed;
		private long timestamp;
		private LocationTrackingPoint point;

		public LocationTrackingResult(float aSpeed, long aTimestamp, LocationTrackingPoint aPoint) {
			speed = aSpeed;
			timestamp = aTimestamp;
			point = aPoint;
		}
	}

	public static class LocationTrackingPoint {
		private float accuracy;
		private double latitude, longitude, altitude;

		public LocationTrackingPoint(float aAccuracy, double aLatitude, double aLongitude, double aAltitude) {
			accuracy = aAccuracy;
			latitude = aLatitude;
			longitude = aLongitude;
			altitude = aAltitude;
		}
	}
	//endregion

	//region members
	private boolean enabled = true;
	/**
	 * Defaults when absent: interval 5000, tracking type 0 (GPS), timeout 0. Their units are set
	 * by registerLocationTracking.
	 */
	private int minInterval = 5000, trackingType = 0, timeout = 0;
	private float minDistance = 0;
	@JSONRequired
	private String postUrl;
	private String callback;
	//endregion

	//region actions
	@Override
	public void call(final BaseCallsInterface aRequestHandler) {
		if (enabled) {
			// Only trackingType 1 selects NETWORK; 0 and any other number, e.g. 2, give GPS.
			TrackingType type = TrackingType.GPS;
			if (trackingType == 1) {
				type = TrackingType.NETWORK;
			}
			// A null or empty callback picks the overload without a listener, so tracking still
			// runs but nothing is sent back to the script.
			if (!TextUtils.isEmpty(callback)) {
				aRequestHandler.getCallInterface().registerLocationTracking(minInterval, minDistance, postUrl, type, timeout, new Callback<LocationTrackingCall.LocationTrackingResult>() {
					@Override
					public void callback(LocationTrackingResult aLocationTrackingResult) {
						injectJavascript(aRequestHandler, callback, aLocationTrackingResult);
					}
				});
			} else {
				aRequestHandler.getCallInterface().registerLocationTracking(minInterval, minDistance, postUrl, type, timeout);
			}
		} else {
			aRequestHandler.getCallInterface().unregisterLocationTracking();
		}
	}
	//endregion
}
