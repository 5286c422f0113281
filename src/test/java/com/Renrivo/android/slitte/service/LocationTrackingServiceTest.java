package com.Renrivo.android.slitte.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void eachFixIsPostedToTheTappUntilTheTimeout() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent start = new Intent(app, LocationTrackingService.class).putExtra(LocationTrackingService.EXTRA_INTERVAL, 1000)
				.putExtra(LocationTrackingService.EXTRA_DISTANCE, 0f).putExtra(LocationTrackingService.EXTRA_TIMEOUT, 1).putExtra(LocationTrackingService.EXTRA_PROVIDER, 0)
				.putExtra(LocationTrackingService.EXTRA_POST_URL, app.getString(R.string.server_url) + "sites.example/tracking");
		ServiceController<LocationTrackingService> controller = Robolectric.buildService(LocationTrackingService.class, start).create().startCommand(0, 1);
		assertTrue(LocationTrackingService.isRunning());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.1);
		fix.setLongitude(7.2);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idleMainLooper();
		for (int i = 0; i < 100 && !server.data().getAsJsonObject("received").has("sites.example/tracking"); i++) Thread.sleep(20);
		JsonObject point = server.data().getAsJsonObject("received").getAsJsonArray("sites.example/tracking").get(0).getAsJsonObject().getAsJsonObject("point");
		assertEquals(52.1, point.get("latitude").getAsDouble(), 1e-9);

		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
			idleMainLooper();
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertFalse(LocationTrackingService.isRunning());
	}
}
