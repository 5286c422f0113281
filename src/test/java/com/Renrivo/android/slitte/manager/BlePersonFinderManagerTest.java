package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.ParcelUuid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class BlePersonFinderManagerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void advertisesTheLoggedInPersonUntilStopped() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginManager.getInstance().getTobitSession().openSession(null, "anna.berg", "secret");
		for (int i = 0; i < 100 && LoginManager.getInstance().getPersonID() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		BlePersonFinderManager.get(null).startBle();
		assertTrue(BlePersonFinderManager.get(null).isAdvertising());
		byte[] advertised = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData()
				.getServiceData().get(ParcelUuid.fromString("7a3e7a72-5bdb-405c-bc19-000000000378"));
		assertArrayEquals("123-45678".getBytes("UTF-8"), advertised);

		BlePersonFinderManager.get(null).stopBle();
		assertFalse(BlePersonFinderManager.get(null).isAdvertising());
	}
}
