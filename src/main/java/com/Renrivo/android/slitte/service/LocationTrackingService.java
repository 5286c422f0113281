package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LocationTrackingService extends Service
{
	public static final String EXTRA_INTERVAL     = "EXTRA_INTERVAL";
	public static final String EXTRA_DISTANCE     = "EXTRA_DISTANCE";
	public static final String EXTRA_PROVIDER     = "EXTRA_PROVIDER";
	public static final String EXTRA_POST_URL     = "EXTRA_POST_URL";
	public static final String EXTRA_TIMEOUT      = "EXTRA_TIMEOUT";
	private static      long   startTime          = 0;
	private static      int    sTimeout           = 0;
	private static      boolean      isRunning             = false;
	private static      boolean      isLocationListenerRegistered = false;
	private static      Subscription timeoutSubscription          = null;
	private             LocationManager         locationManager;
	private             String         provider;
	private             float                   minDistance;
	private             int                     minInterval;
	private             int                     timeout;
	String postUrl;
	private LocationListener locationListener = new PostingLocationListener(this);
	private LocationTrackingCall.TrackingType trackingType;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}

		final Bundle extras = intent.getExtras();

		if (extras != null) {
			minInterval = extras.getInt(EXTRA_INTERVAL, 5000);
			minDistance = extras.getFloat(EXTRA_DISTANCE, 0f);
			timeout = extras.getInt(EXTRA_TIMEOUT, 0);
			trackingType = LocationTrackingCall.TrackingType.values()[extras.getInt(EXTRA_PROVIDER, 0)];
			postUrl = extras.getString(EXTRA_POST_URL);

			provider = (trackingType == LocationTrackingCall.TrackingType.NETWORK) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		}

		initializeLocationManager();

		if(isLocationListenerRegistered) {
			this.stopListening();
		}

		try {
			locationManager.requestLocationUpdates(provider, minInterval, minDistance, locationListener);
			isLocationListenerRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(timeoutSubscription != null) {
			timeoutSubscription.unsubscribe();
			timeoutSubscription = null;
		}

		if(timeout > 0) {
			timeoutSubscription = Observable.timer(timeout, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aLong -> {
						isRunning = false;
						stopSelf();
					});
		}

		isRunning = true;
		startTime = System.currentTimeMillis();
		sTimeout = timeout;

		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy()
	{
		isRunning = false;
		this.stopListening();

		super.onDestroy();
	}

	@Override
	public @Nullable IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Initializes LocationManager
	 */
	private void initializeLocationManager()
	{
		if (locationManager == null) {
			locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}

	private void stopListening()
	{
		locationManager.removeUpdates(locationListener);
		isLocationListenerRegistered = false;
	}

	public static boolean isRunning()
	{
		return isRunning;
	}

	@SuppressWarnings("unused")
	public static int getTimeRemaining()
	{
		if (sTimeout > 0) {
			long end = System.currentTimeMillis();
			int timePassedInSeconds = (int)((end - startTime) / 1000);

			return sTimeout - timePassedInSeconds;
		}

		return 0;
	}
}
