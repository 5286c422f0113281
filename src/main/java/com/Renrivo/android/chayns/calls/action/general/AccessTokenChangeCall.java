/*
 * Turns access-token-change notifications on or off for the page. When enabled, each
 * `GlobalInformation` the call interface reports is passed to the page's callback function. When
 * disabled, the registration is removed.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;

public class AccessTokenChangeCall extends BaseChaynsCall {

	@JSONRequired
	private String callback;
	private boolean enabled;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {

		// If `enabled` is true but the callback is null, nothing is registered and nothing is
		// unregistered. Only `enabled` set to false removes the listener.
		if (enabled) {
			if (callback != null) {
				_requestHandler.getCallInterface().registerAccessTokenChange(new Callback<GlobalInformation>() {
					@Override
					public void callback(GlobalInformation information) {
						injectJavascript(_requestHandler, callback, information);
					}
				});
			}
		} else {
			_requestHandler.getCallInterface().unregisterAccessTokenChange();
		}
	}
}
