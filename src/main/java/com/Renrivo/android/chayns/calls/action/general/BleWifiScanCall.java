/*
 * Starts or stops a Wi-Fi scan carried out over BLE for a setup key. While scanning, each response
 * from the call interface is either a found access point or a bare status integer. A found access
 * point is sent with the scan status and WLAN MAC address. Both shapes go to the same page
 * callback, each with a `wifiScanStatus` field.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiScanCall extends BaseChaynsCall {

	public class BleWifiScanCallResponse {

		private BleAccessPoint accessPoint;
		private int wifiScanStatus;
		private String wlanMacAddress;

		public BleWifiScanCallResponse(BleResult result) {
			accessPoint = result.getAccessPoint();
			wifiScanStatus = result.getResult();
			wlanMacAddress = result.getWlanMacAddress();
		}
	}

	private class BleWifiScanStatusCallResponse {

		private int wifiScanStatus;

		public BleWifiScanStatusCallResponse(int result) {
			wifiScanStatus = result;
		}
	}

	/**
	 * Values match the ordinals here (`SCANNING` 0 through `NODEVICE` 3). The bare status int is
	 * still sent unchanged rather than mapped through this enum.
	 */
	public enum ScanStatus {
		SCANNING(0),
		FINISHED(1),
		SERVEROFF(2),
		NODEVICE(3);

		private int value;

		ScanStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@JSONRequired
	private String setupKey;
	@JSONRequired
	private boolean enabled;
	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		if (enabled) {
			_requestHandler.getCallInterface().bleWifiScan(setupKey, new Callback<Object>() {
				@Override
				public void callback(Object response) {
					// The response's type picks the payload. A `BleResult` gives the full access
					// point record. Anything else is cast to Integer for a status-only record, so
					// any other type throws `ClassCastException`.
					if (response instanceof BleResult) {
						injectJavascript(_requestHandler, callback, new BleWifiScanCallResponse((BleResult) response));
					} else {
						injectJavascript(_requestHandler, callback, new BleWifiScanStatusCallResponse((Integer) response));
					}
				}
			});
		} else {
			// Disabling only stops the scan. No reply is sent to the page.
			_requestHandler.getCallInterface().stopBleWifiScan();
		}
	}
}
