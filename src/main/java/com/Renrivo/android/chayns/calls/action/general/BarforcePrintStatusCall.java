/*
 * Asks the call interface for the current printer status and returns it to the page's callback as
 * a `PrintStatusResult`. A `PrintJobError` can be attached to describe a failure.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BarforcePrintStatusCall extends BaseChaynsCall {

	public static class PrintStatusResult {

		private Integer status;
		private PrintJobError error;

		public PrintStatusResult(Integer status, PrintJobError error) {
			this.status = status;
			this.error = error;
		}

		/**
		 * Has the same shape as the error type in `BarforcePrintCall`, but it is a separate class,
		 * so the two cannot be used in place of each other.
		 */
		public static class PrintJobError {

			private Integer errorType;
			private Integer errorCode;
			private String exception;

			public PrintJobError(Integer errorType, Integer errorCode, String exception) {
				this.errorType = errorType;
				this.errorCode = errorCode;
				this.exception = exception;
			}
		}
	}

	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {

		// Without a callback name, the status query is skipped entirely because there would be
		// nowhere to deliver the result.
		if (callback == null) {
			return;
		}

		_requestHandler.getCallInterface().getPrintStatus(new Callback<PrintStatusResult>() {
			@Override
			public void callback(PrintStatusResult result) {
				injectJavascript(_requestHandler, callback, result);
			}
		});
	}
}
