/*
 * Starts or stops a BLE device scan tied to a setup key. Each status integer the scan reports is
 * relayed to the page's callback, wrapped in the field `bleStatus`.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleClientScanCall extends BaseChaynsCall {

	private class BleScanCallResponse {

		private int bleStatus;

		public BleScanCallResponse(int status) {
			bleStatus = status;
		}
	}

	@JSONRequired
	private boolean enabled;
	@JSONRequired
	private String setupKey;
	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		// `enabled` is passed through unchanged, so the call interface decides whether this starts
		// or stops the scan.
		_requestHandler.getCallInterface().bleScanDevices(enabled, setupKey, new Callback<Integer>() {
			@Override
			public void callback(Integer status) {
				// The Integer status is unboxed for the constructor, so a null status throws here.
				injectJavascript(_requestHandler, callback, new BleScanCallResponse(status));
			}
		});
	}
}
