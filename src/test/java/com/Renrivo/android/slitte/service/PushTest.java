package com.Renrivo.android.slitte.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import standin.StandInServer;
import standin.StandInSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private StandInServer server;
	private Application app;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		app = RuntimeEnvironment.getApplication();
		base = app.getString(R.string.server_url);
		new SlitteDataConnector().getLocationSettings();	// the site's push categories
		File image = new File(System.getProperty("java.io.tmpdir"), "files/img.example/push.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void receive(String category) {
		String payload = "{aps:{alert:'Table 4 is ready',badge:3,sound:'a.caf',category:'" + category + "'},t:'ShowTapp;News',title:'Kitchen',"
				+ "tp1:{uid:'u1',t:'2',a:[{b:1,t:2,u:'" + base + "push.example/answer'},{b:-1,t:1}],i:{t:0,u:'" + base + "img.example/push.png'}}}";
		Robolectric.setupService(ChaynsFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("payload", payload)));
	}

	private JsonObject received(String key) throws InterruptedException {
		for (int i = 0; i < 100 && !server.data().getAsJsonObject("received").has(key); i++) Thread.sleep(50);
		return server.data().getAsJsonObject("received").getAsJsonArray(key).get(0).getAsJsonObject();
	}

	private void process(Intent intent) {
		Robolectric.setupService(PushProcessorService.class).onHandleIntent(intent);
	}

	@Test
	public void pushIsShownStoredAndItsTapReplyAndCounterWork() throws Exception {
		receive("reply");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Kitchen", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Table 4 is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		assertEquals("chayns®Notification", n.getGroup());
		assertNotNull(shadowOf(nm).getNotification(6515));
		assertEquals(1, C2DMMessageManager.getInstance().getAllNotifications().size());
		assertEquals(1, C2DMMessageManager.getInstance().getNotificationCounter());
		Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(3, badge.getIntExtra("badge_count", 0));

		new ClearNotificationCounterBroadcastReceiver().onReceive(app, shadowOf(n.deleteIntent).getSavedIntent());
		assertEquals(0, C2DMMessageManager.getInstance().getNotificationCounter());

		Intent reply = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		Bundle answer = new Bundle();
		answer.putCharSequence(ChaynsFirebaseMessagingService.DIRECT_REPLY_KEY, new SpannableString("On my way"));
		RemoteInput.addResultsToIntent(n.actions[0].getRemoteInputs(), reply, answer);
		process(reply);
		assertEquals("On my way", received("push.example/answer").get("value").getAsString());

		process(shadowOf(n.contentIntent).getSavedIntent());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SlitteSplashScreenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, open.getAction());
		assertEquals("2", open.getStringExtra("tappId"));
	}

	@Test
	public void buttonPostsItsEventAndThePushReachesTheTappsPage() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ChaynsWebView page = new ChaynsWebView(activity);
		activity.setContentView(page);
		receive("yesno");
		idleMainLooper();
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("chaynsPush"));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("Table 4 is ready"));

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Yes", n.actions[0].title.toString());
		process(shadowOf(n.actions[0].actionIntent).getSavedIntent());
		assertEquals(1, received("push.example/answer").get("actionId").getAsInt());
	}

	@Test
	public void pushTokenIsRegisteredWithTheServer() throws Exception {
		ChaynsFirebaseMessagingService.getTokenString(app);
		idleMainLooper();
		Intent start = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) if (i.getComponent() != null && i.getComponent().getClassName().equals(SlitteDataService.class.getName())) start = i;
		Robolectric.buildService(SlitteDataService.class, start).create().get().onHandleIntent(start);
		String token = Preferences.getPreference(app, "PREFERENCES_FIREBASE_TOKEN", null);
		for (int i = 0; i < 100 && !server.data().getAsJsonObject("devices").toString().contains("token"); i++) Thread.sleep(50);
		assertTrue(server.data().getAsJsonObject("devices").toString().contains("\"token\":\"" + token + "\""));
	}

	@Test
	public void aSilentPushForATappStillReachesTheTappsPage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ChaynsWebView page = new ChaynsWebView(activity);
		activity.setContentView(page);
		String payload = "{tp1:{uid:'u2',t:'2'}}";	// data for the tapp only: nothing to show, no aps
		Robolectric.setupService(ChaynsFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("payload", payload)));
		idleMainLooper();
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("chaynsPush"));
	}
}
