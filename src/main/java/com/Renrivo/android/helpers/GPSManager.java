/*
 * Wraps the fused location provider of Google Play services, reached through the client SlitteApp
 * supplies, behind one shared instance. At most one live listener is registered at a time and gets
 * high-accuracy updates until stopLiveLocationData removes it. The last known fix can be read
 * directly or saved to preferences.
 */
package com.Renrivo.android.helpers;

import android.location.Location;
import android.support.annotation.RequiresPermission;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

public class GPSManager
{
	private LocationListener	m_LocationListener		= null;
	private LocationListener	m_liveLocationListener	= null;
	private Timer				m_10SecTimer			= null;
	private Location			m_Location				= null;
	private boolean				m_bHasLocation			= true;

	private static GPSManager INSTANCE = null;


	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static GPSManager getINSTANCE()
	{
		if(INSTANCE == null)
			INSTANCE = new GPSManager();
		return INSTANCE;
	}	

	/**
	 * Clearing the field after removal makes repeated calls no-ops.
	 */
	public void stopLiveLocationData()
	{
		if(m_liveLocationListener != null)
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(SlitteApp.getGoogleApiClient(), m_liveLocationListener);
			m_liveLocationListener = null;
		}
	}
	
	/**
	 * A different listener replaces the old one, which is unregistered first; passing null
	 * re-requests updates for the current listener, if any.
	 */
	public void startLiveLocationData(LocationListener locli)
	{
		if(locli != null)
		{
			if(locli != m_liveLocationListener)
				stopLiveLocationData();
			m_liveLocationListener = locli;
		}
		
		if(m_liveLocationListener != null)
		{
			LocationRequest request = LocationRequest.create();
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Asks for a fix every 500 ms, and no faster.
			request.setInterval(500);
			request.setFastestInterval(500);
			LocationServices.FusedLocationApi.requestLocationUpdates(SlitteApp.getGoogleApiClient(), request, m_liveLocationListener);
		}
	}
	
	/**
	 * Stores longitude and latitude as decimal strings under two preference keys; nothing is
	 * written when no fix exists.
	 */
	public void saveLastKnwownLocation()
	{		
		final Location cl = LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
		if(cl != null)
		{
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(cl.getLongitude()));
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(cl.getLatitude()));
		}
	}
	
	/**
	 * May return null when the provider has no fix yet.
	 */
	@RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
	public Location getLastKnownLocation()
	{
		return  LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
	}	
}
