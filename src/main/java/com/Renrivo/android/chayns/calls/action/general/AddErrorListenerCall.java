/*
 * Subscribes the page to script errors that match a filter string. The call interface receives the
 * filter and a listener. Each reported error (line, column, file name and message) is injected
 * back into the page's callback function.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class AddErrorListenerCall extends BaseChaynsCall {

	@JSONRequired
	private String filter;
	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {

		// Both fields must be present. If either is null, nothing is registered and no reply is
		// sent.
		if (filter != null && callback != null) {
			_requestHandler.getCallInterface()
					.registerJSErroListener(filter, new Callback<AddErrorListenerCallResponse>() {
						@Override
						public void callback(AddErrorListenerCallResponse response) {
							injectJavascript(_requestHandler, callback, response);
						}
					});
		}
	}

	public static class AddErrorListenerCallResponse {

		private int lineno;
		private int colno;

		private String filename;
		private String message;

		/**
		 * The parameter order is lineno then colno, which differs from the order of the
		 * assignments below.
		 */
		public AddErrorListenerCallResponse(int lineno, int colno, String filename, String message) {
			this.colno = colno;
			this.lineno = lineno;
			this.filename = filename;
			this.message = message;
		}
	}
}
