/*
 * Lets page script register one function that receives native error reports. `call` hands a
 * listener to the request handler, and each `RegisterErrorListenerCallResponse` that listener
 * receives is passed back to that function through `injectJavascript`. The message templates and
 * `ErrorCodes` describe those reports.
 */
package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class RegisterErrorListenerCall extends BaseChaynsCall {

	/**
	 * Templates for `String.format` with positional arguments. For example, `MESSAGE_WRONG_TYPE`
	 * with "id", "String" and "int" gives "Field id is typeof String expected int".
	 */
	public static String MESSAGE_MISSING = "Field(s) %1$s missing";
	public static String MESSAGE_WRONG_TYPE = "Field %1$s is typeof %2$s expected %3$s";
	public static String MESSAGE_UNKOWN_CALL = "chaynsCall %1$s doesn't exist";

	public enum ErrorCodes {
		WRONG_VARIABLE_TYPE,
		MISSING_VARIABLE,
		UNKOWN_CALL,
		UNKNOWN_ERROR
	}

	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		// With no callback name, nothing is set on the handler and no reply reaches the page.
		if (callback != null) {
			_requestHandler.setErrorListener(new Callback<RegisterErrorListenerCallResponse>() {
				@Override
				public void callback(RegisterErrorListenerCallResponse response) {
					injectJavascript(_requestHandler, callback, response);
				}
			});
		}
	}

	public static class RegisterErrorListenerCallResponse {

		/**
		 * Marked `transient`, so a serializer that honours `transient` leaves it out of the JSON
		 * sent to the page.
		 */
		private transient Object value;
		private int action;
		private ErrorCodes errorCode;
		private String message;

		public RegisterErrorListenerCallResponse(Object value, int action, ErrorCodes errorCode, String message) {
			this.value = value;
			this.action = action;
			this.errorCode = errorCode;
			this.message = message;
		}
	}
}
