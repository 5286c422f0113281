package com.Renrivo.android.slitte.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.Gson;

import rx.Observable;
import rx.schedulers.Schedulers;

class PostingLocationListener implements LocationListener
{
	final LocationTrackingService service;

	PostingLocationListener(LocationTrackingService service)
	{
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		Gson gson = new Gson();

		LocationTrackingCall.LocationTrackingPoint point = new LocationTrackingCall.LocationTrackingPoint(location.getAccuracy(), location.getLatitude(), location.getLongitude(), location.getAltitude());

		LocationTrackingCall.LocationTrackingResult result = new LocationTrackingCall.LocationTrackingResult(location.getSpeed(), location.getTime(), point);

		final String url = service.postUrl;
		final String json = gson.toJson(result);

		Observable.create(subscribe -> {
			int responseCode = NetworkHelper.POST(url, json, service.getApplicationContext(), true);

			Log.i(LocationTrackingService.class.getName(), responseCode + " Location POST: " + json);
		}).subscribeOn(Schedulers.io())
		.subscribe(verify -> {

		}, error -> {
			error.printStackTrace();
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}
}
