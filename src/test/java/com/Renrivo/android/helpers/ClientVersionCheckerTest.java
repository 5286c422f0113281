package com.Renrivo.android.helpers;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionCheckerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ClientVersionChecker.eVersionCheckStati check(int stopBelow, int warnBelow) {
		JsonObject versionCheck = server.data().getAsJsonObject("versionCheck");
		versionCheck.addProperty("stopBelow", stopBelow);
		versionCheck.addProperty("warnBelow", warnBelow);
		final ClientVersionChecker.eVersionCheckStati[] result = new ClientVersionChecker.eVersionCheckStati[1];
		new ClientVersionChecker(new IClientVersionChecker() {
			@Override
			public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, String message) {
				result[0] = status;
			}
		}).checkVersion(RuntimeEnvironment.getApplication());
		return result[0];
	}

	@Test
	public void versionCheckAnswersAsTheSiteDataSays() {
		int version = StaticMethods.getVersionCode(RuntimeEnvironment.getApplication());
		assertEquals(ClientVersionChecker.eVersionCheckStati.OK, check(0, version));
		assertEquals(ClientVersionChecker.eVersionCheckStati.WARNING, check(version, version + 1));
		assertEquals(ClientVersionChecker.eVersionCheckStati.STOP, check(version + 1, version + 1));
	}
}
