/*
 * Forwards a login request for one authentication provider, given as an integer code, to the call
 * interface. Nothing is returned to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AuthProvidersLoginCall extends BaseChaynsCall {

	/**
	 * `getValue` gives each provider's integer code, for example 1 for `GOOGLE`. The `provider`
	 * field is a plain int and is passed on without being checked against these values.
	 */
	public enum AUTH_PROVIDER {
		FACEBOOK(0),
		GOOGLE(1),
		AZURE(2),
		AMAZON(3);

		private int value;

		AUTH_PROVIDER(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@JSONRequired
	private int provider;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		_requestHandler.getCallInterface().authProviderLogin(provider);
	}
}
