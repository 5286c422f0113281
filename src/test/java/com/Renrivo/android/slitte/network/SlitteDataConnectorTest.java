package com.Renrivo.android.slitte.network;

import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlitteDataConnectorTest {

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
	public void tappsAndLocationSettingsLoadIntoTheAppsManagers() {
		SlitteDataConnector connector = new SlitteDataConnector();
		connector.getTapps();
		assertEquals(server.data().getAsJsonArray("tapps").size(), TabManager.getINSTANCE().getCurrentTapps().size());
		assertEquals("News", TabManager.getINSTANCE().getTapps().get(0).getName());

		assertTrue(connector.getLocationSettings());
		assertEquals("Stand-in Site", SettingsManager.getINSTANCE().getLocationName());
	}

	@Test
	public void checkInAnswersTheSitesStatus() {
		assertEquals(8, new SlitteDataConnector().checkInUser().getStatusCode());
	}
}
