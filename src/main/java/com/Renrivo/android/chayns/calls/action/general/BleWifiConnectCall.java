/*
 * Asks a device reached over BLE, identified by a setup key, to join a Wi-Fi network using the
 * SSID and optional security settings. Each result, a status code plus an access point, is sent
 * back to the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiConnectCall extends BaseChaynsCall {

	/**
	 * The codes do not follow declaration order: `CONNECTED` is 5 although it is listed third.
	 * Compare using `getValue`, not `ordinal`.
	 */
	public enum WifiStatus {
		SCANNING(1),
		CONNECTING(2),
		CONNECTED(5),
		AUTHENTICATING(3),
		OBTAINING_IPADDR(4),
		DISCONNECTED(8);

		private int value;

		WifiStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private class BleConnectWifiCallResponse {

		private BleAccessPoint accessPoint;
		private int status;

		public BleConnectWifiCallResponse(BleResult result) {
			status = result.getResult();
			accessPoint = result.getAccessPoint();
		}
	}

	@JSONRequired
	private String callback;
	@JSONRequired
	private String setupKey;
	@JSONRequired
	private String ssid;
	/**
	 * `security`, `key`, `username` and `password` are not marked required and are passed on as
	 * they are, so unset ones arrive as 0 or null.
	 */
	private int security;
	private String key;
	private String username;
	private String password;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		// Only `ssid` is checked. A null `setupKey` or `callback` still sends the request, and a
		// null callback just means the result is not injected.
		if (ssid != null) {
			_requestHandler.getCallInterface()
					.bleConnectWifi(setupKey, ssid, security, key, username, password, new Callback<Object>() {
						@Override
						public void callback(Object result) {
							// The result must be a `BleResult`, or this cast throws
							// `ClassCastException`.
							injectJavascript(_requestHandler, callback, new BleConnectWifiCallResponse((BleResult) result));
						}
					});
		}
	}
}
