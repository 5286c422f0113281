package com.Renrivo.android.chayns.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.app.Service;
import android.os.BatteryManager;
import android.os.IBinder;
import android.webkit.PermissionRequest;

import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.OtaKeyController;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.navigation.NormalNavigationManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.sumup.merchant.api.SumUpAPI;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.flic.poiclib.FlicScanWizard;
import standin.MainScreen;
import standin.StandInServer;
import standin.StandInSite;

/** Device jobs a tapp starts through the bridge (chaynsApp.jsonCall / chaynsPayment.call) on its web view in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BridgeDeviceJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private SlitteActivity main;
	private ChaynsWebView webView;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ReflectionHelpers.setStaticField(BaseNavigationManager.class, "INSTANCE", null);	// a new app process: the main screen shows its own tapps
		ReflectionHelpers.setStaticField(NormalNavigationManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(BluetoothManager.class, "INSTANCE", null);
		main = MainScreen.launch();
		webView = MainScreen.webView();
	}

	@After
	public void tearDown() {
		FTLManager.getINSTANCE().stop();
		server.stop();
	}

	private void call(int action, String value) {
		((GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp")).jsonCall("{\"action\":" + action + ",\"value\":" + value + "}");
	}

	private void pay(int action, String value) {
		((PaymentCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsPayment")).call("{\"action\":" + action + ",\"value\":" + value + "}");
	}

	/** What the web view was asked to run last once it calls the tapp's callback. */
	private String answer(String callback) {
		String url = null;
		for (int i = 0; i < 200 && (url == null || !url.startsWith("javascript:" + callback + "(")); i++) {
			MainScreen.idle();
			url = shadowOf(webView).getLastLoadedUrl();
		}
		return url;
	}

	/** Waits until the web view was asked to run the expected call; answers what it was asked to run last. */
	private String answered(String expected) {
		for (int i = 0; i < 200 && !expected.equals(shadowOf(webView).getLastLoadedUrl()); i++) MainScreen.idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	private void bindable(Class<? extends Service> service, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(main, service), new ComponentName(app, service), binder);
	}

	/** Runs the activity the main screen started for a result and hands that result back to it. */
	private void finishStartedForResult(Class<? extends Activity> activityClass) {
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity activity = Robolectric.buildActivity(activityClass, started).setup().get();
		shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	@Test
	public void bluetoothSearchReportsAFoundDevice() {
		BluetoothDevice speaker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(speaker).setName("Speaker");
		shadowOf(speaker).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ReflectionHelpers.ClassParameter.from(int.class, 0x0404)));
		call(41, "{\"enabled\":true,\"callback\":\"bt\"}");
		for (int i = 0; i < 12; i++) MainScreen.idle();	// the discovery starts 500 ms on
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		assertEquals("javascript:bt({\"retVal\":{\"name\":\"Speaker\",\"mac\":\"00:11:22:33:44:55\",\"type\":1028,\"paired\":false,\"connected\":false}})", answer("bt"));
	}

	@Test
	public void bluetoothSearchWithoutLocationPermissionEndsTheSearch() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		call(41, "{\"enabled\":true,\"callback\":\"bt\"}");
		MainScreen.idle();
		main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("javascript:bt({\"retVal\":{\"scanFinished\":true}})", answer("bt"));
	}

	@Test
	public void cameraForAPageIsGrantedOnlyWhenTheUserAllowsIt() {
		final List<String> answers = new ArrayList<>();
		PermissionRequest request = new PermissionRequest() {
			public Uri getOrigin() { return Uri.parse("https://sites.example/"); }
			public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
			public void grant(String[] resources) { answers.add("grant"); }
			public void deny() { answers.add("deny"); }
		};
		shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
		MainScreen.idle();
		assertTrue(answers.isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainScreen.idle();
		shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainScreen.idle();
		assertEquals(Arrays.asList("deny", "grant"), answers);
	}

	/** The page finds the scale and connects it; its socket once the page heard the link is open. */
	private BluetoothSocket connectScale() {
		BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		shadowOf(scale).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ReflectionHelpers.ClassParameter.from(int.class, 0x1F00)));
		call(41, "{\"enabled\":true,\"callback\":\"bt\"}");
		for (int i = 0; i < 12; i++) MainScreen.idle();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
		MainScreen.idle();
		call(42, "{\"mac\":\"00:11:22:33:44:77\",\"connect\":true,\"callback\":\"link\"}");
		assertEquals("javascript:link({\"retVal\":{\"operationSucceed\":true}})", answer("link"));	// the link stays open
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(BluetoothManager.getInstance(), "m_blConnector"), "m_connectThread"), "mmSocket");
	}

	@Test
	public void bluetoothConnectAnswersOnceConnectedThenRelaysDataAndErrors() throws Exception {
		BluetoothSocket socket = connectScale();
		final OutputStream device = shadowOf(socket).getInputStreamFeeder();
		device.write("12.5 kg".getBytes());
		assertEquals("javascript:link({\"retVal\":\"12.5 kg\"})", answered("javascript:link({\"retVal\":\"12.5 kg\"})"));
		Thread sender = new Thread(() -> { try { device.write("0.0 kg".getBytes()); } catch (Exception e) { throw new IllegalStateException(e); } });
		sender.start();
		sender.join();	// the device's end is gone: the next read fails
		assertEquals("javascript:link({\"retVal\":7})", answered("javascript:link({\"retVal\":7})"));
	}

	@Test
	public void bluetoothLinkClosedByTheDeviceIsReportedAndClosed() throws Exception {
		BluetoothSocket socket = connectScale();
		shadowOf(socket).getInputStreamFeeder().close();	// the device closes the link: the stream ends
		assertEquals("javascript:link({\"retVal\":7})", answered("javascript:link({\"retVal\":7})"));
		assertFalse(socket.isConnected());
	}

	@Test
	public void bleSetupConnectsTheDeviceAndRelaysItsWifiConnectStatus() {
		AutostartBleServerService autostart = Robolectric.buildService(AutostartBleServerService.class).create().get();
		bindable(AutostartBleServerService.class, autostart.onBind(null));
		BleServerService service = Robolectric.buildService(BleServerService.class).create().get();
		bindable(BleServerService.class, service.onBind(null));
		call(148, "{\"enabled\":true,\"setupKey\":\"ABC123\",\"callback\":\"scan\"}");
		call(156, "{\"enabled\":true,\"callback\":\"server\"}");
		assertEquals("javascript:server({\"retVal\":{\"bleStatus\":0,\"bleDevices\":[]}})", answer("server"));	// advertising

		BluetoothGattServer gatt = ReflectionHelpers.getField(ReflectionHelpers.getField(autostart, "bleServer"), "mBluetoothGattServer");
		BluetoothGattServerCallback device = shadowOf(gatt).getGattServerCallback();
		BluetoothGattCharacteristic characteristic = gatt.getServices().get(0).getCharacteristics().get(0);
		BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		device.onDescriptorWriteRequest(remote, 1, characteristic.getDescriptor(UUID.fromString(BleServerCall.DISCRIPTOR_UUID)), false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		assertEquals("javascript:scan({\"retVal\":{\"bleStatus\":3}})", answer("scan"));	// connected
		call(150, "{\"setupKey\":\"ABC123\",\"ssid\":\"Home\",\"security\":2,\"key\":\"secret\",\"callback\":\"wifi\"}");
		device.onCharacteristicWriteRequest(remote, 2, characteristic, false, true, 0, "{\"command\":3,\"result\":5}".getBytes());
		assertEquals("javascript:wifi({\"retVal\":{\"status\":5}})", answer("wifi"));
	}

	@Test
	public void beaconsOfTheSiteAreListed() throws Exception {
		DBBeaconManager.getInstance().addBeacons(new ArrayList<>(Collections.singletonList(
				new JSONBeaconModel(new JSONObject(server.data().getAsJsonArray("beacons").get(0).toString())))));
		call(39, "{\"callback\":\"beacons\"}");
		String beacons = answer("beacons");
		assertTrue(beacons, beacons.startsWith("javascript:beacons({\"retVal\":[{") && beacons.contains("\"showName\":\"Entrance\""));
	}

	@Test
	public void ftlGameReportsTheHeadset() {
		call(48, "{\"enabled\":true,\"callback\":\"ftl\"}");
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertEquals("javascript:ftl({\"retVal\":{\"event\":{\"code\":4,\"description\":\"Headset not found\"}}})", answer("ftl"));
	}

	@Test
	public void flicButtonIsPairedAndUnpairedOnTheServer() {
		call(154, "{\"enabled\":true,\"actionId\":7,\"clickType\":0,\"overrideBehaviour\":0,\"callback\":\"paired\"}");
		FlicScanWizard.buttonInReach("80:E4:DA:70:00:01");
		assertTrue(answer("paired").contains("\"success\":true"));
		String identifier = server.data().getAsJsonObject("flicButtons").keySet().iterator().next();
		call(154, "{\"enabled\":false,\"actionId\":7,\"clickType\":0,\"identifier\":\"" + identifier + "\",\"callback\":\"unpaired\"}");
		assertEquals("javascript:unpaired({\"retVal\":{\"success\":true,\"identifier\":\"" + identifier + "\"}})", answer("unpaired"));
		assertEquals(0, server.data().getAsJsonObject("flicButtons").size());
	}

	@Test
	public void otaTakesTheServerTimeAndAnswersPermissionsAndCommands() {
		long serverTime = System.currentTimeMillis() - 3600_000;
		call(135, "{\"timestamp\":" + serverTime + "}");
		assertEquals(-3600_000L, (long) ReflectionHelpers.getField(OtaKeyController.getINSTANCE(), "serverTimeOffsetMs"), 1000);
		call(134, "{\"callback\":\"perm\"}");
		assertEquals("javascript:perm({\"retVal\":{\"successful\":false}})", answer("perm"));
		call(136, "{\"commandType\":1,\"callback\":\"ota\"}");
		assertEquals("javascript:ota({})", answer("ota"));	// no car key SDK: no result
	}

	@Test
	public void paymentsAnswerNotReadyAndUnpaid() {
		pay(3, "{\"callback\":\"gp\"}");
		assertEquals("javascript:gp({\"retVal\":{\"available\":false}})", answer("gp"));
		pay(4, "{\"callback\":\"gpay\",\"request\":{\"amount\":250,\"publishableKey\":\"pk_test\"}}");
		finishStartedForResult(AutoResolveHelper.PaymentSheetActivity.class);
		assertEquals("javascript:gpay({})", answer("gpay"));
		pay(1, "{\"callback\":\"sumup\",\"paymentRequest\":{\"productAmount\":2.5,\"currency\":\"EUR\",\"productTitle\":\"Coffee\"}}");
		finishStartedForResult(SumUpAPI.CheckoutActivity.class);
		assertEquals("javascript:sumup({\"retVal\":{\"resultCode\":2,\"resultMessage\":\"unpaid\",\"receiptSent\":false}})", answer("sumup"));
	}

	@Test
	public void batteryAndDeviceStateAreReported() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
		shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 450_000);
		call(138, "{\"callback\":\"battery\"}");
		assertEquals("javascript:battery({\"retVal\":{\"plugType\":\"USB\",\"voltage\":4.1,\"temperature\":30.5,\"level\":80,\"scale\":100,\"chargingEnabled\":true,\"current\":450.0,\"status\":\"CHARGING\"}})", answer("battery"));
		call(139, "{\"callback\":\"device\"}");
		assertTrue(answer("device").matches("javascript:device\\(\\{\"retVal\":\\{\"memTotal\":[1-9].*"));

		main.finish();	// the page is closed: its battery listener goes with it
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 79).putExtra(BatteryManager.EXTRA_SCALE, 100));
		MainScreen.idle();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void barforcePrintsTheJobAndReportsItsStatus() {
		call(158, "{\"callback\":\"printed\",\"printJob\":{\"html\":{\"text\":\"<b>Bon 12</b>\"},\"printWidth\":384}}");
		assertEquals("javascript:printed({\"retVal\":{\"state\":0,\"status\":0}})", answer("printed"));
		call(164, "{\"callback\":\"status\"}");
		assertEquals("javascript:status({\"retVal\":{\"status\":0}})", answer("status"));
	}

	@Test
	public void spotifyReportsPlayAndPauseToTheStateCallback() {
		call(170, "{\"stateCallback\":\"spotify\"}");
		call(168, "{\"uri\":\"spotify:track:42\",\"startTimeMs\":1500}");
		assertEquals("javascript:spotify({\"retVal\":{\"playing\":true,\"uri\":\"spotify:track:42\",\"positionMs\":1500}})", answer("spotify"));
		call(169, "{}");
		assertTrue(answer("spotify").contains("\"playing\":false"));
	}

	@Test
	public void cameraRecorderSnapHandsOverTheRecordedFile() {
		call(131, "{\"enabled\":true,\"cameraType\":\"BACK\",\"videoQuality\":\"LOW\",\"folderName\":\"door\",\"snapFileName\":\"entrance\"}");
		call(132, "{\"callback\":\"snap\"}");
		String snap = answer("snap");
		assertTrue(snap, snap.matches("javascript:snap\\(\\{\"retVal\":\\{\"snapFile\":\".*/door/\\d+_entrance\\.mp4\"\\}\\}\\)"));
		call(131, "{\"enabled\":false}");
	}
}
