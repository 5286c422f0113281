package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;
import com.Renrivo.android.slitte.service.FlicService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;
import standin.StandInServer;
import standin.StandInSite;

@RunWith(RobolectricTestRunner.class)
public class ChaynsFlicFactoryTest {

	private final List<String> js = new ArrayList<>();
	private StandInServer server;
	private GeneralCallsInterface bridge;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		bridge = new GeneralCallsInterface(new ChaynsCalls(new ArrayList<Object>(Collections.singletonList(new ChaynsFlicFactory(null)))), new ICallsWebview() {
			public void loadUrl(String url) { js.add(url); }
			public boolean post(Runnable action) { action.run(); return true; }
			public void addJavascriptInterface(Object object, String name) { }
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String awaitJs(int count) throws InterruptedException {
		for (int i = 0; i < 100 && js.size() < count; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return js.get(count - 1);
	}

	@Test
	public void aTappPairsAButtonListsItAndItsClickRunsTheActionOnTheServer() throws Exception {
		bridge.jsonCall("{\"action\":154,\"value\":{\"enabled\":true,\"actionId\":7,\"clickType\":0,\"overrideBehaviour\":0,\"callback\":\"paired\"}}");
		FlicScanWizard.buttonInReach("80:E4:DA:70:00:01");
		String paired = awaitJs(1);
		assertTrue(paired, paired.startsWith("javascript:paired(") && paired.contains("\"success\":true") && paired.contains("\"actionId\":7"));

		bridge.jsonCall("{\"action\":155,\"value\":{\"callback\":\"listed\"}}");
		String identifier = server.data().getAsJsonObject("flicButtons").keySet().iterator().next();
		assertTrue(awaitJs(2), js.get(1).contains(identifier));

		FlicManager.getManager().getKnownButtons().iterator().next().click(1);	// the button pressed twice
		for (int i = 0; i < 100 && !server.data().getAsJsonObject("received").has("flicExecute"); i++) Thread.sleep(50);
		JsonObject executed = server.data().getAsJsonObject("received").getAsJsonObject("flicExecute");
		assertEquals(identifier, executed.get("identifier").getAsString());
		assertEquals(1, executed.get("clickType").getAsInt());
		assertTrue(ChanysFlicManager.getInstance().buttonsRegistered());

		Application app = RuntimeEnvironment.getApplication();	// after a reboot the buttons' service runs in the foreground
		new FlicService.BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		FlicService service = Robolectric.buildService(FlicService.class, shadowOf(app).getNextStartedService()).create().get();
		Notification note = shadowOf(service).getLastForegroundNotification();
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(note.getChannelId()));
	}

	@Test
	public void pairingWhileTheServerCannotBeReachedIsReportedAsFailed() throws Exception {
		server.stop();
		bridge.jsonCall("{\"action\":154,\"value\":{\"enabled\":true,\"actionId\":7,\"clickType\":0,\"overrideBehaviour\":0,\"callback\":\"paired\"}}");
		FlicScanWizard.buttonInReach("80:E4:DA:70:00:01");
		String paired = awaitJs(1);
		assertTrue(paired, paired.startsWith("javascript:paired(") && paired.contains("\"success\":false"));
	}
}
