package com.Renrivo.android.slitte.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;
import standin.StandInSite;

/** The BLE Wi-Fi setup of a device: the main screen publishes the setup server and talks to the device that connects. */
@RunWith(RobolectricTestRunner.class)
public class BleServerServiceTest {

	private final List<Object> answers = new ArrayList<>();
	private StandInServer server;
	private Application app;
	private SlitteActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInSite.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		activity = Robolectric.buildActivity(SlitteActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void publishesTheSetupServerAndRelaysTheWifiScanAndConnect() {
		AutostartBleServerService autostart = Robolectric.buildService(AutostartBleServerService.class).create().get();
		BleServerService service = Robolectric.buildService(BleServerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, AutostartBleServerService.class), new ComponentName(app, AutostartBleServerService.class), autostart.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, BleServerService.class), new ComponentName(app, BleServerService.class), service.onBind(null));

		activity.startBleServer(true, "ABC123", answers::add);
		activity.bleServer(true, answers::add);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids()
				.contains(ParcelUuid.fromString(SlitteApp.bleServiceUuid())));
		assertEquals(0, ((BleServerResponse) answers.get(answers.size() - 1)).getBleStatus());	// advertising

		// the device to set up connects and subscribes
		BluetoothGattServer gatt = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "bleServer"), "mBluetoothGattServer");
		BluetoothGattServerCallback device = shadowOf(gatt).getGattServerCallback();
		BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString("E20A39F4-73F5-4BC4-A12F-17D1AD07A961")).getCharacteristics().get(0);
		BluetoothDevice remote = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
		device.onDescriptorWriteRequest(remote, 1, characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")), false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

		answers.clear();
		activity.bleWifiScan("ABC123", answers::add);
		assertEquals("1{\"command\":1}", new String(characteristic.getValue()));
		device.onCharacteristicWriteRequest(remote, 2, characteristic, false, true, 0, "{\"command\":2,\"result\":1,\"accessPoint\":{\"ssid\":\"Home\"}}".getBytes());
		assertEquals(2, ((BleResult) answers.get(0)).getCommand());

		activity.bleConnectWifi("ABC123", "Home", 2, null, "secret", null, answers::add);
		assertTrue(new String(characteristic.getValue()).startsWith("3"));	// the last packet of the CONNECT_WIFI command
		device.onCharacteristicWriteRequest(remote, 3, characteristic, false, true, 0, "{\"command\":3,\"result\":5}".getBytes());
		assertEquals(5, ((BleResult) answers.get(1)).getResult());
	}
}
