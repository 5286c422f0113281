package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TimePicker;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import standin.NewProcess;
import standin.StandInServer;
import standin.StandInSite;

/** Old URL commands: slitte://chaynsCall(n,…) loaded in a tapp's web view (WebActivity → NewURLFragment → ChaynsWebView). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcess.App.class)
public class NewChaynsRequestHandlerTest {

	private static final byte[] CARD = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
	private Application app;
	private StandInServer server;
	private WebActivity activity;
	private ChaynsWebView webView;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, WebActivity.class).putExtra("INTENT_EXTRA_URL_EXTERN", app.getString(R.string.server_url) + "sites.example/tapp/news");
		activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		webView = ((NewURLFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
		while (shadowOf(app).getNextStartedService() != null) ;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String call(String command) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "slitte://chaynsCall(" + command + ")");
		ShadowLooper.idleMainLooper();
		return shadowOf(webView).getLastLoadedUrl();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void navigation() {
		call("1,true");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pbSlitteActivity).getVisibility());
		call("20");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void media() {
		call("9,'sites.example/offer'");
		assertEquals("http://sites.example/offer", started().getDataString());
		call("31,'" + app.getString(R.string.server_url) + "sites.example/tapp/photos','Photos'");
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Photos", web.getStringExtra("INTENT_EXTRA_TITLE"));
	}

	@Test
	public void dialogs() {
		call("16,'onDialog','Caption','Text','OK','Cancel'");
		ShadowDialog.getLatestDialog().findViewById(R.id.llChaynsDialogPositive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onDialog(1)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void timePickerKeepsTheTimeWithinTheGivenLimits() {
		call("30,'onTime',2,'" + today(12) + "','" + today(9) + "','" + today(17) + "'");
		TimePicker picker = ShadowDialog.getLatestDialog().findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		picker.setHour(20);
		assertEquals(12, picker.getHour());
		picker.setHour(15);
		assertEquals(15, picker.getHour());
	}

	private static long today(int hour) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		return time.getTimeInMillis() / 1000;
	}

	@Test
	public void info() throws Exception {
		assertEquals("javascript:uac('false')", call("17,'uac','1'"));
		String info = call("18,'info'");
		assertTrue(info, info.startsWith("javascript:info({"));
		new JSONObject(info.substring("javascript:info(".length(), info.length() - 1));
	}

	@Test
	public void login() {
		new SlitteDataConnector().getLocationSettings();
		call("54");
		Intent login = started();
		assertTrue(String.valueOf(login), login.getDataString().contains("login.example"));
	}

	@Test
	public void location() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Preferences.setPreference(app, "PREF_LOCATION_LONG", "7.0");
		Preferences.setPreference(app, "PREF_LOCATION_LAT", "52.0");
		call("14,'onGeo()'");
		webView.getChaynsCalls().getCallback(ChaynsWebViewCallback.GEO_LOCATION).callback(1.5f);	// a live position arrives
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onGeo(\"7.0\",\"52.0\",\"1.5\")", shadowOf(webView).getLastLoadedUrl());
		call("14,'null'");
		assertFalse(webView.getChaynsCalls().hasCallback(ChaynsWebViewCallback.GEO_LOCATION));
	}

	@Test
	public void audio() {
		call("22,'" + app.getString(R.string.server_url) + "radio.example/stream'");
		call("24,'1'");
		Intent stream = shadowOf(app).getNextStartedService();
		assertEquals(AudioStreamService.class.getName(), stream.getComponent().getClassName());
		assertEquals("com.Renrivo.android.slitte.START_STREAM", stream.getAction());
		assertEquals(app.getString(R.string.server_url) + "radio.example/stream", stream.getStringExtra("INTENT_EXTRA_STREAM_URL"));
		assertEquals(app.getString(R.string.server_url) + "radio.example/stream", Preferences.getPreference(app, "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null));
	}

	@Test
	public void radioStreamStartedThroughTheBridgePlaysTheUrlThePageSet() {
		GeneralCallsInterface bridge = (GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp");
		bridge.jsonCall("{\"action\":22,\"value\":{\"url\":\"" + app.getString(R.string.server_url) + "radio.example/stream\"}}");
		bridge.jsonCall("{\"action\":24,\"value\":{\"play\":true}}");
		ShadowLooper.idleMainLooper();
		Intent stream = shadowOf(app).getNextStartedService();
		assertEquals("com.Renrivo.android.slitte.START_STREAM", stream.getAction());
		assertEquals(app.getString(R.string.server_url) + "radio.example/stream", stream.getStringExtra("INTENT_EXTRA_STREAM_URL"));
	}

	@Test
	public void filesAndData() {
		call("29,'Party','Hall','Music','1700000000','1700003600'");
		Intent event = started();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1700003600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		call("32,'7'");
		assertEquals(SlitteDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void qrCodes() {
		assertTrue(call("33,'hello','onQr'").startsWith("javascript:onQr('iVBOR"));
		call("33,'hello'");
		assertEquals("hello", started().getStringExtra(BarcodeActivity.INTENT_QR_CODE_DATA));
	}

	@Test
	public void beacons() throws Exception {
		DBBeaconManager.getInstance().addBeacons(new ArrayList<>(Collections.singletonList(
				new JSONBeaconModel(new JSONObject(server.data().getAsJsonArray("beacons").get(0).toString())))));
		String beacons = call("39,'onBeacons'");
		assertTrue(beacons, beacons.startsWith("javascript:onBeacons([{") && beacons.contains("Entrance"));
		assertEquals("javascript:onStatus({\"Status\":5,\"StatusDescription\":\"Monitoring not started\"})", call("46,'onStatus'"));
	}

	@Test
	public void nfcCardReachesTheTappsCallback() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		call("38,'onRfid'");
		// what the main screen does with a tag intent in RFID callback mode
		String tag = NFCManager.getInstance().getRFID(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, CARD), true);
		EventBus.getInstance().post(new OnProCardEvent(tag));
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onRfid(\"04A1B2C3\")", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void nfcCardRecognitionReportsTheCardToTheTapp() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		((GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp"))
				.jsonCall("{\"action\":93,\"value\":{\"enabled\":true,\"callback\":\"onCard\"}}");
		Intent service = new Intent(app, NFCRecognitionCheckService.class)
				.putExtra("INTENT_EXTRA_NFC_DATA", new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, CARD));
		Robolectric.buildIntentService(NFCRecognitionCheckService.class, service).handleIntent();
		ShadowLooper.idleMainLooper();
		String reported = shadowOf(webView).getLastLoadedUrl();
		assertTrue(reported, reported.startsWith("javascript:onCard(") && reported.contains("04A1B2C3") && reported.contains("\"connected\":false"));
	}

	@Test
	public void bluetooth() {
		assertEquals("javascript:onBt(0)", call("45,'onBt'"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertEquals("javascript:onBt(1)", call("45,'onBt'"));
	}

	@Test
	public void bluetoothSearchStoppedAfterTheDiscoveryEndedStopsListeningForDevices() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		call("41,'onFound'");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));	// the search starts 500 ms on
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();	// the discovery ends on its own
		call("41,null");
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
	}
}
