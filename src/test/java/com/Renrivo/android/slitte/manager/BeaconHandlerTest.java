package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;

import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class BeaconHandlerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
		ReflectionHelpers.setStaticField(BeaconHandler.class, "INSTANCE", null);	// as in a new app process
		BeaconHandler.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aSiteBeaconInRangeIsStoredInTheHistoryAndShowsTheWelcomeNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// the site's beacon: Tobit UUID, major 1, minor 1
		byte[] ad = new BigInteger("0201061aff4c0002157a07e17aa188416eb7a05a3606513e5700010001c5", 16).toByteArray();
		ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ReflectionHelpers.ClassParameter.from(byte[].class, ad));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

		new SlitteDataConnector().getBeacons(1700000000);	// loads the site's beacons, then starts monitoring them
		for (int i = 0; i < 100 && DBBeaconHistoryManager.getInstance().getBeacons(-1).isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, DBBeaconHistoryManager.getInstance().getBeacons(-1).get(0).getMinor());

		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		Intent started;
		do started = shadowOf(app).getNextStartedService();
		while (started.getComponent() == null || !started.getComponent().getClassName().equals(QRCodeUpdateService.class.getName()));
		Robolectric.buildService(QRCodeUpdateService.class, started).create().startCommand(0, 0);
		for (int i = 0; i < 100 && shadowOf(app.getSystemService(android.app.NotificationManager.class)).size() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Welcome!", shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0)).getContentText());
	}
}
