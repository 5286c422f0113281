/*
 * Switches the native BLE server on or off. Each response from the call interface is converted to
 * a status integer and a device list and forwarded to the page's callback. The UUID constants are
 * public static values available to other code.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.List;

public class BleServerCall extends BaseChaynsCall {

	private class BleServerCallResponse {
		private int bleStatus;
		private List<BleDevice> bleDevices;

		/**
		 * Copies the status and device list out of the response. A null result throws
		 * `NullPointerException`.
		 */
		public BleServerCallResponse(BleServerResponse result) {
			bleStatus = result.getBleStatus();
			bleDevices = result.getDevices();
		}
	}

	/**
	 * Names the `bleStatus` values: `ADVERTISING` is 0, `STARTED` is 1 and `STOPPED` is 2. The
	 * response itself carries the raw int.
	 */
	public static enum BleServerStatus {
		ADVERTISING(0),
		STARTED(1),
		STOPPED(2);

		private int value;

		BleServerStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static String SERVICE_UUID = "00007a72-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_UUID = "7a3e7a72-5bdb-405c-bc19-d4f5b13ab9b1";
	public static String DISCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	@JSONRequired
	private boolean enabled;
	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		_requestHandler.getCallInterface().bleServer(enabled, new Callback<Object>() {
			@Override
			public void callback(Object response) {
				// The listener is typed `Object`, so this cast needs the call interface to pass a
				// `BleServerResponse`. Any other type throws `ClassCastException`.
				injectJavascript(_requestHandler, callback, new BleServerCallResponse((BleServerResponse) response));
			}
		});
	}
}
