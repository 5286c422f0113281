package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.Renrivo.android.log.sdk.TobitLogger;
import com.Renrivo.android.slitte.ChaynsIDActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
		ReflectionHelpers.setStaticField(TobitLogger.class, "tracker", null);	// as in a new app process
		ReflectionHelpers.setStaticField(LoggingManager.class, "INSTANCE", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aTappsDisplayTimeReachesTheSitesLogService() throws Exception {
		JsonObject logging = new JsonObject();
		logging.addProperty("enabled", true);
		server.data().getAsJsonObject("deviceSettings").add("logging", logging);
		new SlitteDataConnector().getDeviceSettings();
		Tab tab = new Tab();
		tab.setTappID(3);
		tab.setUrl(RuntimeEnvironment.getApplication().getString(com.Renrivo.android.slitte.R.string.server_url) + "sites.example/tapp/about");

		Robolectric.buildActivity(ChaynsIDActivity.class, new Intent().putExtra(ChaynsIDActivity.INTENT_EXTRA_TAPP, tab)).setup().pause().stop();
		LoggingManager.getINSTANCE().forceSend();

		for (int i = 0; i < 100 && !server.data().getAsJsonObject("received").has("log"); i++) Thread.sleep(50);
		String log = server.data().getAsJsonObject("received").getAsJsonArray("log").toString();
		assertTrue(log, log.contains("\"tappId\":3"));
	}
}
