package com.Renrivo.android.sdk.login.tobit.network;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.slitte.utils.Preferences;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TobitLoginNetV2Test {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start();
		ShadowPausedAsyncTask.overrideExecutor(task -> { });	// the session's own renewals stay out of the way
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private TobitLoginResponseV2 longToken(String password) {
		SessionV2 session = SessionV2.getActiveSession(RuntimeEnvironment.getApplication());
		session.openSession(LoginTypes.Tobit, null, "anna.berg", password, null);
		return new TobitLoginNetV2().getLongToken(session, LoginTypes.Tobit);
	}

	@Test
	public void aWrongPasswordIsRefused() {
		assertEquals(ResponseStatusCode.ERROR_UNAUTHORIZED, longToken("wrong").getStatus());
	}

	@Test
	public void theRightPasswordGetsTokensForTheUser() {
		TobitLoginResponseV2 response = longToken("secret");
		assertEquals(ResponseStatusCode.SUCCESS, response.getStatus());
		SessionV2 session = SessionV2.getActiveSession(RuntimeEnvironment.getApplication());
		session.openSession(LoginTypes.Tobit, response.getToken());
		TobitLoginResponseV2 shortToken = new TobitLoginNetV2().getShortToken(session);
		assertEquals(ResponseStatusCode.SUCCESS, shortToken.getStatus());
		assertNotNull(shortToken.getToken());
	}

	@Test
	public void theClearPasswordIsNotKeptInThePreferences() {
		assertEquals(ResponseStatusCode.SUCCESS, longToken("secret").getStatus());
		assertNull(Preferences.getPreference(RuntimeEnvironment.getApplication(), "PASSWORD", (String) null));
	}
}
