/*
 * Registers a listener for tapp visibility events and injects each event into the script callback
 * as its enum position.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class OnTappVisibilityChanged extends BaseChaynsCall {
	//region enums
	public enum TappEvent {
		ON_SHOW, ON_HIDE, ON_REFRESH
	}
	//endregion

	//region members
	@JSONRequired
	private String callback;
	//endregion

	//region actions
	@Override
	public void call(final BaseCallsInterface aRequestHandler) {
		// Registers on every call without checking the callback name.
		aRequestHandler.getCallInterface().registerTappVisibilityChange(new Callback<TappEvent>() {
			@Override
			public void callback(TappEvent aTappEvent) {
				injectJavascript(aRequestHandler, callback, new OnTappVisibilityChangedResponse(aTappEvent));
			}
		});
	}
	//endregion

	//region classes
	private class OnTappVisibilityChangedResponse {
		private int tappEvent;

		public OnTappVisibilityChangedResponse(TappEvent aTappEvent) {
			// Sends the ordinal: ON_SHOW 0, ON_HIDE 1, ON_REFRESH 2. Reordering or inserting
			// TappEvent constants changes the numbers the script receives, and a null event throws
			// here.
			tappEvent = aTappEvent.ordinal();
		}
	}
	//endregion
}
