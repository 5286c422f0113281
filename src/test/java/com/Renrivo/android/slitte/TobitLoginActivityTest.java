package com.Renrivo.android.slitte;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's page logs in through the bridge against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class TobitLoginActivityTest {

	private StandInServer server;
	private ActivityController<TobitLoginActivity> controller;
	private TobitLoginActivity activity;
	private final List<Boolean> loggedIn = new ArrayList<>();

	@Before
	public void openLoginScreen() throws Exception {
		server = StandInSite.start();
		new SlitteDataConnector().getLocationSettings();
		EventBus.getInstance().register(this);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TobitLoginActivity.class).putExtra(TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_TOBIT, "Tobit");
		activity = (controller = Robolectric.buildActivity(TobitLoginActivity.class, intent).setup()).get();
	}

	@After
	public void stopServer() {
		controller.destroy();
		EventBus.getInstance().unregister(this);
		server.stop();
	}

	@Subscribe
	public void onLoggedIn(OnLoggedInEvent event) {
		loggedIn.add(event.isSuccess());
	}

	private void pageCalls(String json) {
		((GeneralCallsInterface) shadowOf(activity.m_urlFragment.getWebView()).getJavascriptInterface("chaynsApp")).jsonCall(json);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void rightPasswordLogsInWithUserDataAndWrongIsRefused() throws Exception {
		pageCalls("{\"action\":52,\"value\":{\"tobitAccessToken\":\"\",\"alias\":\"anna.berg\",\"password\":\"wrong\"}}");
		await(() -> !loggedIn.isEmpty());
		assertFalse(LoginManager.getInstance().isLoggedIn());

		pageCalls("{\"action\":52,\"value\":{\"tobitAccessToken\":\"\",\"alias\":\"anna.berg\",\"password\":\"secret\"}}");
		await(() -> loggedIn.contains(true));
		assertTrue(LoginManager.getInstance().isLoggedIn());
		assertEquals(Collections.singletonList(true), loggedIn);
		assertEquals("Anna", LoginManager.getInstance().getFirstName());
		assertTrue(activity.isFinishing());

		Intent userRequest;
		do userRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (userRequest.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1) != Globals.eDataTypes.User.ordinal());
		Robolectric.buildService(SlitteDataService.class, userRequest).create().startCommand(0, 1);
		await(() -> LoginManager.getInstance().getTobitSession().getUACGroups() != null);
		assertEquals(1, LoginManager.getInstance().getTobitSession().getUACGroups().get(0).getGroupID());

		LoginManager.getInstance().logout(false);
		assertFalse(LoginManager.getInstance().isLoggedIn());
	}

	@Test
	public void amazonSignInLogsInWithItsToken() throws Exception {
		pageCalls("{\"action\":160,\"value\":{\"provider\":3}}");
		await(() -> LoginManager.getInstance().isLoggedIn());
		assertEquals("Anna", LoginManager.getInstance().getFirstName());
	}

	/** Keeps the callback the app registers with the Facebook SDK, to answer it as the SDK does after its login screen. */
	@Implements(value = com.facebook.login.LoginManager.class, isInAndroidSdk = false)
	public static class FacebookCallbackKeeper {
		static FacebookCallback<LoginResult> callback;

		@Implementation
		public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
			FacebookCallbackKeeper.callback = callback;
		}
	}

	@Test
	@Config(instrumentedPackages = "com.facebook.login", shadows = FacebookCallbackKeeper.class)
	public void facebookSignInLogsInWithItsToken() throws Exception {
		pageCalls("{\"action\":160,\"value\":{\"provider\":0}}");
		assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AccessToken token = new AccessToken("facebook-token", "0", "4711", null, null, null, null, null, null);
		AccessToken.setCurrentAccessToken(token);
		FacebookCallbackKeeper.callback.onSuccess(new LoginResult(token, Collections.emptySet(), Collections.emptySet()));
		await(() -> LoginManager.getInstance().isLoggedIn());
		assertEquals("Anna", LoginManager.getInstance().getFirstName());
	}
}
